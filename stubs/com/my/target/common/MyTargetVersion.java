/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.12.3";

    private MyTargetVersion() {
    }
}
