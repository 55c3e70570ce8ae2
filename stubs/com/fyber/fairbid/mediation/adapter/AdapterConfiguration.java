/* Stand-in for the FairBid SDK: a network's entry in the config, with its credentials. */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.ConfigValues;

public class AdapterConfiguration {
    private final String canonicalName;
    public final ConfigValues credentials;

    public AdapterConfiguration(String canonicalName, ConfigValues credentials) {
        this.canonicalName = canonicalName;
        this.credentials = credentials;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}
