/* Stand-in for the AdMob SDK: the global request settings. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the AdMob class, this one has no getters, so the tags and test device IDs set through the
 * Builder cannot be read back from it.
 */
public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final List<String> testDeviceIds;

    RequestConfiguration(int childDirected, int underAge, List<String> testDeviceIds) {
        this.tagForChildDirectedTreatment = childDirected;
        this.tagForUnderAgeOfConsent = underAge;
        this.testDeviceIds = Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.childDirected = tagForChildDirectedTreatment;
        builder.underAge = tagForUnderAgeOfConsent;
        builder.testDeviceIds = testDeviceIds;
        return builder;
    }

    public static final class Builder {
        private int childDirected = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int underAge = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED;
        private List<String> testDeviceIds = Collections.emptyList();

        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirected = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            underAge = tag;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(childDirected, underAge, testDeviceIds);
        }
    }
}
