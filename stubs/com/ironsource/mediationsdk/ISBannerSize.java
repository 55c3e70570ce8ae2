/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(728, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    final int width;
    final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
