/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
