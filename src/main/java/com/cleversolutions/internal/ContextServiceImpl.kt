/*
 * Tracks the foreground activity through lifecycle callbacks registered at construction. A resumed
 * activity becomes current, a created one does so only when none is held, and a destroyed current
 * one is cleared. Lookups skip a finishing activity, and `context` falls back to the application.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cleversolutions.ads.mediation.ContextService
import java.lang.ref.WeakReference

/**
 * The application, and its activity that was resumed last while it lives.
 */
class ContextServiceImpl(
    override val application: Application,
    activity: Activity?
) : ContextService, Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the activity can still be collected; built from null, it simply yields null.
     */
    private var current = WeakReference(activity)

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override val activityOrNull: Activity?
        get() = current.get()?.takeUnless { it.isFinishing }

    /**
     * Throws when no activity is held or the held one is finishing.
     */
    override val activity: Activity
        get() = activityOrNull ?: throw IllegalStateException("Activity not found")

    override val context: Context
        get() = activityOrNull ?: application

    fun setActivity(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) = setActivity(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Fills an empty slot without replacing the one that resumed last.
        if (current.get() == null) setActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (current.get() === activity) current.clear()
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
