/* Stand-in for the FairBid SDK: reads the mediation config JSON. A network model is enabled when
 * the config enables it and its network's adapter is available in the pool. */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.Placement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ConfigParser {
    public static Result parse(JSONObject json, AdapterPool pool) {
        Result result = new Result();
        result.reportActiveUserUrl = json.optString("report_active_user_url", null);
        JSONObject sdk = json.optJSONObject("sdk_configuration");
        result.sdkConfiguration = new ConfigValues.Sdk(sdk != null ? sdk : new JSONObject());
        result.exchangeData = new ConfigValues(json.optJSONObject("exchange_data")).values;
        JSONArray adapters = array(json, "adapters");
        for (int i = 0; i < adapters.length(); i++) {
            JSONObject a = adapters.optJSONObject(i);
            result.adapterConfigurations.add(new AdapterConfiguration(a.optString("name"), new ConfigValues(a.optJSONObject("credentials"))));
        }
        JSONArray placements = array(json, "placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject p = placements.optJSONObject(i);
            List<AdUnit> units = new ArrayList<>();
            JSONArray unitList = array(p, "ad_units");
            for (int u = 0; u < unitList.length(); u++) {
                JSONObject unit = unitList.optJSONObject(u);
                List<NetworkModel> models = new ArrayList<>();
                JSONArray networks = array(unit, "networks");
                for (int n = 0; n < networks.length(); n++) {
                    JSONObject m = networks.optJSONObject(n);
                    String name = m.optString("name");
                    models.add(new NetworkModel(name, m.optString("instance_id"), m.optDouble("pricing_value", 0),
                            m.optDouble("floor_price", 0), m.optDouble("estimated_price", 0),
                            ImpressionData.PriceAccuracy.valueOf(m.optString("price_accuracy", "predicted").toUpperCase(Locale.US)),
                            m.optBoolean("enabled", true) && pool.getAdapter(name, false) != null));
                }
                units.add(new AdUnit(unit.optInt("id"), models));
            }
            Placement placement = new Placement(p.optInt("id"), p.optString("name"),
                    Constants.AdType.valueOf(p.optString("ad_type").toUpperCase(Locale.US)),
                    p.optInt("banner_refresh_interval", 0), units);
            result.placements.put(placement.getId(), placement);
        }
        return result;
    }

    private static JSONArray array(JSONObject json, String key) {
        JSONArray list = json.optJSONArray(key);
        return list != null ? list : new JSONArray();
    }

    public static class Result {
        public String reportActiveUserUrl;
        public ConfigValues.Sdk sdkConfiguration;
        public Map<String, Object> exchangeData = new HashMap<>();
        public final List<AdapterConfiguration> adapterConfigurations = new ArrayList<>();
        public final Map<Integer, Placement> placements = new LinkedHashMap<>();
    }
}
