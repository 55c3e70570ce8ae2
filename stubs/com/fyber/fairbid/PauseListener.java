/* Stand-in for the FairBid SDK: the manager's entry in the pause signal; nothing here pauses. */
package com.fyber.fairbid;

import com.fyber.fairbid.mediation.MediationManager;

public class PauseListener {
    public PauseListener(MediationManager manager) {
    }
}
