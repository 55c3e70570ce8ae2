/* Stand-in for the FairBid SDK: the preferences where the manager caches the config. */
package com.fyber.fairbid;

import android.content.Context;
import android.content.SharedPreferences;

public class MediationCacheStore {
    public final SharedPreferences preferences;

    public MediationCacheStore(Context context) {
        preferences = context.getSharedPreferences("fairbid.mediation", Context.MODE_PRIVATE);
    }
}
