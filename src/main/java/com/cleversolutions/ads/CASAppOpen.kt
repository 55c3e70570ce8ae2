package com.cleversolutions.ads

/**
 * The app open ad of a manager ID.
 */
class CASAppOpen(val managerId: String)
