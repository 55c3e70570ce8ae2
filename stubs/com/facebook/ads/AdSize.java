/* Stand-in for the Audience Network SDK (not the real SDK): the banner heights it offers. */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
