/* Stand-in for the MoPub SDK (not the real SDK): only the members the CAS adapter calls. */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public final class SdkConfiguration {
    final String adUnitId;
    final MoPubLog.LogLevel logLevel;

    private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
        this.adUnitId = adUnitId;
        this.logLevel = logLevel;
    }

    public static final class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.NONE;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            logLevel = level;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, logLevel);
        }
    }
}
