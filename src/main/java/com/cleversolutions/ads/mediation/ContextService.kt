package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * The application and its current activity, for the networks that need one or the other.
 */
interface ContextService {
    val application: Application

    /** The current activity; throws when the application has none. */
    val activity: Activity

    /**
     * Gives null instead of throwing when there is no activity.
     */
    val activityOrNull: Activity?

    /** The current activity, or the application when there is none. */
    val context: Context
}
