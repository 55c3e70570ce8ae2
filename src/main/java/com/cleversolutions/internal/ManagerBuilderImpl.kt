/*
 * Collects builder options. `initialize` creates a `BannerMediationManager`, registers it in
 * `ManagerHolder`, starts it and returns it. The Application and Activity overloads wrap their
 * argument in a `ContextServiceImpl`, and each call makes a new manager that replaces the
 * registered one.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextService

/**
 * Keeps what the builder is given; each initialize creates the manager of the session.
 */
class ManagerBuilderImpl(private val activity: Activity?) : CAS.ManagerBuilder {
    private var managerId = ""
    /**
     * Replaced as a whole by `withEnabledAdTypes` or `withAdTypes`; `withAdTypes` with no
     * arguments gives 0, so no type gets agents.
     */
    private var adTypes = 15
    private var testMode = false
    private var listener: OnInitializationListener? = null
    private val extras = HashMap<String, String>()

    @Deprecated("Use a new, more intuitive function to select Ad Types.")
    override fun withEnabledAdTypes(adTypes: Int) = apply { this.adTypes = adTypes }

    override fun withAdTypes(vararg adTypes: AdType) = apply {
        this.adTypes = adTypes.fold(0) { flags, type -> flags or type.flag }
    }

    override fun withManagerId(managerId: String) = apply { this.managerId = managerId }

    override fun withTestAdMode(test: Boolean) = apply { testMode = test }

    override fun withMediationExtras(key: String, value: String) = apply { extras[key] = value }

    override fun withInitListener(listener: OnInitializationListener) = apply { this.listener = listener }

    override fun initialize(contextService: ContextService): MediationManager {
        val manager = BannerMediationManager(managerId, adTypes, testMode, contextService, listener)
        // Registered before `start`, so settings changes and network checks that go through
        // `ManagerHolder` reach this manager during initialization.
        ManagerHolder.current.mediationManager = manager
        manager.start()
        return manager
    }

    override fun initialize(application: Application): MediationManager =
        initialize(ContextServiceImpl(application, null))

    override fun initialize(activity: Activity): MediationManager =
        initialize(ContextServiceImpl(activity.application, activity))

    @Deprecated("Use initialize with Application or Activity instead.")
    override fun initialize(): MediationManager =
        initialize(activity ?: throw IllegalStateException("The builder has no Activity"))
}
