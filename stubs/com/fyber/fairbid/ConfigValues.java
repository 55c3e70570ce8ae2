/* Stand-in for the FairBid SDK: a section of the config, read by key with a default. */
package com.fyber.fairbid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigValues {
    public final Map<String, Object> values = new HashMap<>();

    public ConfigValues(JSONObject json) {
        if (json == null) return;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.opt(key));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defaultValue) {
        Object value = values.get(key);
        return value != null ? (T) value : defaultValue;
    }

    public static class InvalidConfigException extends Exception {
    }

    /** The SDK section: one section per ad type, and "events". */
    public static class Sdk extends ConfigValues {
        public final AdTypeConfig interstitialConfiguration, rewardedConfiguration, bannerConfiguration;

        public Sdk(JSONObject json) {
            super(json);
            interstitialConfiguration = new AdTypeConfig(json.optJSONObject("interstitial"));
            rewardedConfiguration = new AdTypeConfig(json.optJSONObject("rewarded"));
            bannerConfiguration = new AdTypeConfig(json.optJSONObject("banner"));
            JSONObject events = json.optJSONObject("events");
            if (events != null) values.put("events", new EventsConfiguration(events));
        }
    }

    public static class AdTypeConfig extends ConfigValues {
        public AdTypeConfig(JSONObject json) {
            super(json);
        }

        /** "auto_request_backoff" (seconds), or the default. */
        public long[] getAutoRequestBackoff() {
            JSONArray list = getValue("auto_request_backoff", null);
            if (list == null) return ConfigurationDefaultValues.DEFAULT_AUTO_REQUEST_BACKOFF;
            long[] backoff = new long[list.length()];
            for (int i = 0; i < backoff.length; i++) backoff[i] = list.optLong(i);
            return backoff;
        }
    }
}
