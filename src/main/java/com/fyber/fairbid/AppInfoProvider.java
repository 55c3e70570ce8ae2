/*
 * Builds a string-keyed map that describes the app, device, SDK settings and user, from the
 * application context, FairBid.config, UserInfo and the advertising-info lookup. The optional
 * entries (device id, language, user id, advertising id and tracking flag) are added only when
 * their source yields a value.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fyber.FairBid;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppInfoProvider implements AppInfoSource {

    /**
     * The application context is kept rather than the passed one, so holding this provider does
     * not keep an Activity alive.
     */
    public final Context appContext;

    public AppInfoProvider(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Map<String, ?> getAppInfo() {
        Map<String, Object> appInfo = new HashMap<>();
        // amazon_device_id is present only when Utils.isAmazon() reports true.
        if (Utils.isAmazon()) {
            appInfo.put("amazon_device_id", Utils.getDeviceId(appContext));
        }
        appInfo.put("auto_requesting_enabled", FairBid.config.isAutoRequestingEnabled());
        appInfo.put("app_id", FairBid.config.appId);
        appInfo.put("app_name", Utils.getAppName(appContext));
        appInfo.put("app_version", Utils.getAppVersion(appContext));
        appInfo.put("bundle_id", Utils.getPackageName(appContext));
        appInfo.put("country_code", Utils.getCountryIso(appContext));
        appInfo.put("device_model", Build.MODEL);
        appInfo.put("device_type", Utils.isTablet(appContext) ? "tablet" : "phone");
        appInfo.put("gow_sdk_integrated", Boolean.FALSE);
        final Locale locale = Utils.getLocale(appContext);
        if (locale != null) {
            // Lower-casing with Locale.US keeps the result independent of the device's default
            // locale, whose case rules can differ, as Turkish does for "I".
            appInfo.put("language_code", locale.getLanguage().toLowerCase(Locale.US));
        }
        appInfo.put("os_name", "android");
        appInfo.put("os_version", Build.VERSION.RELEASE);
        appInfo.put("renderer_version", MarketplaceBridge.getVersion());
        appInfo.put("sdk_version", "3.15.1");
        appInfo.put("emulator", new Utils().isEmulator());

        final String userId = UserInfo.getRawUserId();
        if (userId != null) {
            appInfo.put("user_id", userId);
        }
        // Blocks the calling thread for up to 5 seconds. On timeout, interruption or failure, the
        // AAID and tracking keys are left out and the rest of the map is still returned.
        try {
            final Utils.AdvertisingInfo advertisingData =
                    Utils.loadAdvertisingData(appContext).get(5, TimeUnit.SECONDS);
            if (advertisingData != null) {
                appInfo.put("AAID", advertisingData.advertisingId);
                // The flag is inverted: a limitAdTrackingEnabled of false is stored as
                // advertising_tracking_enabled true.
                appInfo.put("advertising_tracking_enabled", !advertisingData.limitAdTrackingEnabled);
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // not printing any logs
        }

        return appInfo;
    }
}
