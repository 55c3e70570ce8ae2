package com.cleversolutions.ads

/**
 * The application's own ad shown by the last page ad; empty fields stay hidden.
 */
class LastPageAdContent(
    var headline: String = "",
    var adText: String = "",
    var destinationURL: String = "",
    var imageURL: String = "",
    var iconURL: String = ""
)
