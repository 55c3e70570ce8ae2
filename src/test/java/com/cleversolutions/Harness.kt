package com.cleversolutions

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs CAS as an app would under Robolectric: the main looper by hand, the CAS worker for real. */
object Harness {
    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs the main looper, 10 ms of its clock at a time (delayed work of other loopers waits for
     * that clock too), until the condition holds, while the CAS worker runs for real.
     */
    fun waitUntil(timeoutMs: Long = 60_000, condition: () -> Boolean) {
        // The wall clock bounds the wait, because idleFor moves only the looper's simulated clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Steps of 10 ms let delayed main-thread posts fall due while the condition is checked
            // between them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Gives the real worker thread time to run between steps.
            Thread.sleep(5)
        }
    }

    /** Moves the main looper's clock on by the seconds, running what falls due. */
    fun idleFor(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Initializes CAS for the manager ID (test ad mode when null) and waits for the listener. */
    fun initialize(activity: Activity, managerId: String?): Pair<MediationManager, String?> {
        // Set by the init listener, which may run on the main looper that waitUntil drives.
        var result: Pair<Boolean, String?>? = null
        val builder = CAS.buildManager().withTestAdMode(managerId == null)
            .withInitListener { success, error -> result = success to error }
        managerId?.let { builder.withManagerId(it) }
        val manager = builder.initialize(activity)
        waitUntil { result != null }
        // Only the error is returned; the success flag is dropped.
        return manager to result!!.second
    }

    /** Records the callbacks of one show in order. */
    class Events : AdCallback {
        val list = ArrayList<String>()
        var status: AdStatusHandler? = null
        override fun onShown(ad: AdStatusHandler) {
            // Kept so tests can read the identifier of the entry that was shown.
            status = ad
            list.add("shown")
        }
        override fun onShowFailed(message: String) { list.add("failed: $message") }
        override fun onClicked() { list.add("clicked") }
        override fun onComplete() { list.add("complete") }
        override fun onClosed() { list.add("closed") }
    }
}
