/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneID;
    private final boolean success;

    AdColonyReward(String zoneID, boolean success) {
        this.zoneID = zoneID;
        this.success = success;
    }

    public String getZoneID() {
        return zoneID;
    }

    public boolean success() {
        return success;
    }
}
