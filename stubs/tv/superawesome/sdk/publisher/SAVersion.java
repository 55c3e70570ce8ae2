/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.sdk.publisher;

public final class SAVersion {
    private SAVersion() {
    }

    private static String getVersion() {
        return "7.2.20";
    }

    public static String getSDKVersion(String pluginName) {
        return pluginName == null ? getVersion() : pluginName + "_" + getVersion();
    }
}
