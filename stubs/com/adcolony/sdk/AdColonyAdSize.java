/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize(320, 50);
    public static final AdColonyAdSize LEADERBOARD = new AdColonyAdSize(728, 90);
    public static final AdColonyAdSize MEDIUM_RECTANGLE = new AdColonyAdSize(300, 250);
    public static final AdColonyAdSize SKYSCRAPER = new AdColonyAdSize(160, 600);
    final int width;
    final int height;

    private AdColonyAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
