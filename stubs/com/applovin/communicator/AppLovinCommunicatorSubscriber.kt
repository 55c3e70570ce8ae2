/* Stand-in for the AppLovin SDK: only what the CAS adapter calls. */
package com.applovin.communicator

interface AppLovinCommunicatorSubscriber {
    val communicatorId: String

    fun onMessageReceived(message: AppLovinCommunicatorMessage?)
}
