package com.cleversolutions.ads

/**
 * A failure of an ad load: the network's code and message.
 */
class AdError(val code: Int, val message: String) {
    /**
     * For example code 2 with message "Timeout" prints "Timeout (2)".
     */
    override fun toString(): String = "$message ($code)"
}
