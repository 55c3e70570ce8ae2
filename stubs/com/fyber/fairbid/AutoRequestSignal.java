/* Stand-in for the FairBid SDK: the activity signal the auto-request restarter listens to. */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;

public class AutoRequestSignal extends ContextReference.Signal<AutoRequestRestarter> {
    public AutoRequestSignal(String name, int delayMillis) {
    }
}
