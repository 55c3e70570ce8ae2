/* Stand-in for the FairBid SDK: the config's analytics events section. */
package com.fyber.fairbid;

import org.json.JSONObject;

public class EventsConfiguration extends ConfigValues {
    public EventsConfiguration(JSONObject json) {
        super(json);
    }
}
