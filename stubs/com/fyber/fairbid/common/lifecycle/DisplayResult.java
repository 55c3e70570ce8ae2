/* Stand-in for the FairBid SDK: a show's display, or why there is none. */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ImpressionDataFactory;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;

public class DisplayResult {
    public final AdDisplay adDisplay;
    public final ImpressionData impressionData;
    public final Error error;

    public DisplayResult(AdDisplay adDisplay, ImpressionData impressionData) {
        this.adDisplay = adDisplay;
        this.impressionData = impressionData;
        this.error = null;
    }

    public DisplayResult(Error error) {
        this.adDisplay = null;
        this.impressionData = ImpressionDataFactory.create(null, 0, null);
        this.error = error;
    }

    public enum ErrorType { NOT_READY }

    public static class Error {
        public final ErrorType type;
        public final String message;
        public final RequestFailure failure;

        public Error(ErrorType type, String message, RequestFailure failure) {
            this.type = type;
            this.message = message;
            this.failure = failure;
        }
    }
}
