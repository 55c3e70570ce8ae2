/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls). */
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded, adAlreadyLoaded, adEmpty, adFailedToLoad, adFailedToShow, adShown, adClicked, adEnded, adClosed
}
