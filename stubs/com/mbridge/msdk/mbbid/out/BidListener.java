/* Stand-in for the Mintegral SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mbridge.msdk.mbbid.out;

public interface BidListener {
    void onSuccess(String bidToken);

    void onFailed(String message);
}
