/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.ads;

public final class Reward {
    Reward() {
    }
}
