package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.MediationAdapter

/**
 * The adapters the core knows: network key to adapter class name. An adapter is on board when
 * its class is in the application.
 */
internal object AdNetworks {
    /**
     * A linked map keeps this order. In test ad mode each network's position here becomes its
     * `lvl`.
     */
    val adapters = linkedMapOf(
        "AdMob" to "com.cleversolutions.adapters.admob.AdMobMediationAdapter",
        "AppLovin" to "com.cleversolutions.adapters.applovin.AppLovinAdapter",
        "myTarget" to "com.cleversolutions.adapters.mytarget.MyTargetAdapter",
        "Unity" to "com.cleversolutions.adapters.unity.UnityAdapter",
        "IronSource" to "com.cleversolutions.adapters.ironsource.IronSourceAdapter",
        "Yandex" to "com.cleversolutions.adapters.yandex.YandexAdapter",
        "Facebook" to "com.cleversolutions.adapters.audiencenet.FacebookAdapter",
        "Mintegral" to "com.cleversolutions.adapters.mintegral.MintegralAdapter",
        "FairBid" to "com.cleversolutions.adapters.fairbid.FairBidAdapter",
        "MoPub" to "com.cleversolutions.adapters.mopub.MoPubAdapter",
        "SuperAwesome" to "com.cleversolutions.adapters.awesome.SuperAwesomeAdapter",
        "AdColony" to "com.cleversolutions.adapters.adcolony.AdColonyAdapter"
    )

    /** The adapter class of the network, or null when it is not on board. */
    fun findClass(net: String): Class<*>? = try {
        // An unknown key and an adapter class missing from the application both give null.
        adapters[net]?.let { Class.forName(it) }
    } catch (e: ClassNotFoundException) {
        null
    }

    /** A new adapter of the network, or null when it is not on board. */
    fun create(net: String): MediationAdapter? = findClass(net)?.let {
        val constructor = it.getDeclaredConstructor()
        // Lets a non-public no-argument constructor be used. A missing constructor or a failed
        // cast still throws to the caller.
        constructor.isAccessible = true
        constructor.newInstance() as MediationAdapter
    }
}
