/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdColonyZone {
    /** Zones that the SDK reports as not rewarded. Only a test's own call adds to it (no zone service here). */
    public static final Set<String> notRewarded = ConcurrentHashMap.newKeySet();
    private final String zoneID;

    AdColonyZone(String zoneID) {
        this.zoneID = zoneID;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean isRewarded() {
        return !notRewarded.contains(zoneID);
    }
}
