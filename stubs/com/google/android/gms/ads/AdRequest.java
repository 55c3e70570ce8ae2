/* Stand-in for the AdMob SDK: one ad request, keeping what the caller put in. */
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    /** Read by the tests only. */
    public final Map<Class<?>, Bundle> networkExtras;
    private final Location location;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        location = builder.location;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private Location location;

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
