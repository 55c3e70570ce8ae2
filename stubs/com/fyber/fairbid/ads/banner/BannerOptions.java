/* Stand-in for the FairBid SDK: where a banner goes. */
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    private ViewGroup container;

    public BannerOptions placeInContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public Internal getInternalOptions() {
        return new Internal(container);
    }

    public static class Internal {
        public final ViewGroup container;

        Internal(ViewGroup container) {
            this.container = container;
        }
    }
}
