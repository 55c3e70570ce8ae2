/* Stand-in for the Yandex Mobile Ads SDK (not the real SDK): the reward given on close. */
package com.yandex.mobile.ads.rewarded;

public final class Reward {
    Reward() {
    }
}
