/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    private final String placementId;
    private final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getmPlacementId() {
        return placementId;
    }

    public String getmUnitId() {
        return unitId;
    }
}
