/* Stand-in for the FairBid SDK: a source of the app and device map. */
package com.fyber.fairbid;

import java.util.Map;

public interface AppInfoSource {
    Map<String, ?> getAppInfo();
}
