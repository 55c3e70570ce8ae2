/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyAppOptions {
    private final JSONObject data = new JSONObject();

    /**
     * Only stored as JSON here, so test mode changes no ad served.
     */
    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return put("test_mode", enabled);
    }

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return put("keep_screen_on", keepScreenOn);
    }

    public AdColonyAppOptions setMultiWindowEnabled(boolean enabled) {
        return put("multi_window", enabled);
    }

    public AdColonyAppOptions setOriginStore(String store) {
        return put("origin_store", store);
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return put(framework + "_required", required);
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return put(framework + "_consent", consent);
    }

    private AdColonyAppOptions put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
