package com.cleversolutions.internal

/**
 * Holds the manager of the application session.
 */
object ManagerHolder {
    @JvmField
    val current = Current()

    class Current {
        // Volatile, so a manager set on one thread is seen by reads on any other.
        @Volatile
        var mediationManager: BannerMediationManager? = null
    }
}
