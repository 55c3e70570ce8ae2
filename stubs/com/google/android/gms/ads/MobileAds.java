/*
 * Stand-in for the AdMob SDK: its global entry point. Initialisation completes on the main
 * thread through the caller's listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

import standin.StandIn;

/**
 * Unlike the AdMob SDK, initialize here sets nothing up and hands the listener an empty
 * InitializationStatus; the muted and mediation flags are stored but never read.
 */
public final class MobileAds {
    private static volatile boolean appMuted;
    private static volatile boolean mediationAdapterInitializationDisabled;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration(
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED,
            RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED,
            Collections.emptyList());

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitializationDisabled = true;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            StandIn.onMain(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }
}
