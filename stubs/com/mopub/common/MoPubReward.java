/* Stand-in for the MoPub SDK (not the real SDK): the reward handed to the rewarded listener. */
package com.mopub.common;

public final class MoPubReward {
}
