/*
 * Stand-in for the AdColony SDK (a helper of the stand-in, not a member the CAS adapter calls): the
 * SDK's own activity. The SDK is configured with the Application, so it starts this activity to
 * show a full-screen ad, which opens the shared placeholder over it and finishes with its close.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdColonyFullScreenActivity extends Activity {
    /** The ads whose show started this activity, in order. */
    static final Queue<AdColonyInterstitial> pending = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdColonyInterstitial ad = pending.poll();
        if (ad == null) finish();
        else ad.open(this);
    }
}
