/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public enum IronSourceTag { API, ADAPTER_API }
}
