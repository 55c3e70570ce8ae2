/* Stand-in for the FairBid SDK: the test suite's view of one adapter. */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.Network;

import java.util.List;

public class AdapterStatus {
    public final String name;
    public final boolean onBoard, configured, credentialsAvailable;
    public final List<String> missingPermissions, missingActivities;
    public final List<?> credentialsInfo;

    public AdapterStatus(boolean onBoard, int iconResource, Network network, String disabledReason, int instanceNameResource,
                         String name, String version, boolean configured, List<String> missingPermissions,
                         List<String> missingActivities, boolean credentialsAvailable, List<?> credentialsInfo,
                         boolean testMode, boolean emulator) {
        this.name = name;
        this.onBoard = onBoard;
        this.configured = configured;
        this.missingPermissions = missingPermissions;
        this.missingActivities = missingActivities;
        this.credentialsAvailable = credentialsAvailable;
        this.credentialsInfo = credentialsInfo;
    }
}
