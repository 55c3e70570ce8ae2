/* Stand-in for the FairBid SDK: device and app facts, read from the platform. */
package com.fyber.fairbid.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.Locale;

public class Utils {
    public static boolean isAmazon() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getDeviceId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context c) {
        return String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager()));
    }

    public static String getAppVersion(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    public static String getCountryIso(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getNetworkCountryIso() : null;
        return iso != null && !iso.isEmpty() ? iso : Locale.getDefault().getCountry();
    }

    public static boolean isTablet(Context c) {
        return c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Locale getLocale(Context c) {
        LocaleList locales = c.getResources().getConfiguration().getLocales();
        return locales.isEmpty() ? null : locales.get(0);
    }

    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
    }

    /** Answers at once with what the device's settings offer, or null when they hold no advertising id. */
    public static SettableFuture<AdvertisingInfo> loadAdvertisingData(Context c) {
        SettableFuture<AdvertisingInfo> future = SettableFuture.create();
        String id = Settings.Secure.getString(c.getContentResolver(), "advertising_id");
        future.set(id == null ? null
                : new AdvertisingInfo(id, Settings.Secure.getInt(c.getContentResolver(), "limit_ad_tracking", 0) == 1));
        return future;
    }

    public static boolean activityExistsInPackage(Context c, String activity) {
        try {
            c.getPackageManager().getActivityInfo(new ComponentName(c, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class AdvertisingInfo {
        public final String advertisingId;
        public final boolean limitAdTrackingEnabled;

        public AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    public static class ClockHelper {
        public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }
    }
}
