/* Stand-in for the AdMob SDK: the reward a rewarded ad grants. */
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    RewardItem() {
    }
}
