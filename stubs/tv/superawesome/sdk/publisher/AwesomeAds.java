/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.sdk.publisher;

import android.app.Application;
import android.util.Log;

public final class AwesomeAds {
    private static volatile boolean loggingEnabled;

    private AwesomeAds() {
    }

    public static void init(Application application, boolean loggingEnabled) {
        AwesomeAds.loggingEnabled = loggingEnabled;
        if (loggingEnabled) Log.d("SuperAwesome", "initialised with logging enabled");
    }
}
