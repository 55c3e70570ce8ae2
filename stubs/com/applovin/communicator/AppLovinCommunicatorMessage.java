/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.communicator;

public final class AppLovinCommunicatorMessage {
    private AppLovinCommunicatorMessage() {
    }
}
