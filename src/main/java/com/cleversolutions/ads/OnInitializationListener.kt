package com.cleversolutions.ads

/**
 * Told once when the manager completes initialization: success, or the reason of the failure.
 */
fun interface OnInitializationListener {
    /**
     * A fun interface, so Kotlin callers can pass a lambda, as ExampleActivity does.
     */
    fun onInitialization(success: Boolean, error: String?)
}
