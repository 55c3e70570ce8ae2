package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cleversolutions.internal.ManagerHolder

/**
 * The SDK's threads: [main] posts to the main looper, [post] to the one CAS worker thread.
 * Delays are in milliseconds.
 */
object CASHandler {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var workerThread: HandlerThread? = null
    private var worker: Handler? = null

    /** The worker thread's handler, started again when its looper has quit. */
    @Synchronized
    private fun worker(): Handler {
        val thread = workerThread
        // A thread that was never started or has ended is replaced by a new "CAS" thread and
        // handler.
        if (thread == null || !thread.isAlive) {
            workerThread = HandlerThread("CAS").apply { start() }
            worker = Handler(workerThread!!.looper)
        }
        return worker!!
    }

    fun main(delay: Long = 0, action: () -> Unit) {
        mainHandler.postDelayed(action, delay)
    }

    fun post(delay: Long = 0, action: () -> Unit) {
        // postDelayed returns false once the looper is quitting. Clearing the thread makes
        // worker() build a new one, and the action is posted there.
        if (!worker().postDelayed(action, delay)) {
            synchronized(this) { workerThread = null }
            worker().postDelayed(action, delay)
        }
    }

    /** Runs the action on the CAS worker thread: at once when already there. */
    fun runOnWorker(action: () -> Unit) {
        // On the worker thread the action runs synchronously, before this returns. Elsewhere it
        // waits its turn in the queue.
        if (Looper.myLooper() == worker().looper) action() else post(0, action)
    }

    fun isNetworkConnected(): Boolean {
        // With no manager or context the network counts as connected, so loads are not held back.
        val context = ManagerHolder.current.mediationManager?.getContextService()?.context ?: return true
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
