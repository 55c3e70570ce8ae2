/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placementId, SAEvent event);
}
