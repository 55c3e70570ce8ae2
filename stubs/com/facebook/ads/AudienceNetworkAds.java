/*
 * Stand-in for the Audience Network SDK (not the real SDK): initialisation completes through its
 * listener and is then done for the process.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;
    private static List<String> placementIds = new ArrayList<>();

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private List<String> ids = new ArrayList<>();
        private InitListener listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withPlacementIds(List<String> ids) {
            this.ids = new ArrayList<>(ids);
            return this;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            StandIn.onMain(() -> {
                placementIds = ids;
                initialized = true;
                // Initialisation always reports success in this stub, while Audience Network can
                // report a failure through InitResult.
                if (listener != null) listener.onInitialized(new InitResult(true, "Initialized"));
            });
        }
    }
}
