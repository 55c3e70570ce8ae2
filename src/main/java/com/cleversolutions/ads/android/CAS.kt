package com.cleversolutions.ads.android

import android.Manifest
import android.app.Activity
import android.app.Application
import androidx.annotation.RequiresPermission
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.DefaultAdsSettings
import com.cleversolutions.internal.ManagerBuilderImpl
import com.cleversolutions.internal.ManagerHolder
import com.cleversolutions.internal.ValidateIntegrationTask
import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * CAS is the point of integration of Clever Solutions Ads SDK.
 * This class has static functions to easy Initialize the SDK.
 * To introduce the necessary parameters during initialization CAS makes sure to call build method.
 * It is important to know the difference between CAS Manager ID and Media Selection ID.
 * <p style="color: #3F88B0">
 *     <b>Manager ID</b> is the identifier of the SDK initialization.<br>
 *     <b>Media Selection ID</b> is the identifier of the group of ad sources for mediation.
 * </p>
 * The main classes of the manager are: CAS and MediationManager.
 * The CAS class provides the ability to validate SDK integration and initialize SDK.
 * <p style="color: #3F88B0">
 * MediationManager allows you to provide information about the project that SDK set for the ad sources.
 * This class plays a dominant role in the setup and monetization process.
 * </p>
 * Use only one manager during the entire application runtime life cycle.
 * @see MediationManager The main class that manages all ad sources.
 */
object CAS {

    /**
     * Ad source management and ad provision class.
     * Use CAS manager builder to define one after initialization of the class CAS for the whole application session
     * or during CAS initialization.
     * <p style="color: #CD7416">
     * Remember!<br>
     * Set the parameters of the manager only once as a whole application session.
     * </p>
     * @see MediationManager
     */
    @JvmStatic
    val manager: MediationManager? get() = ManagerHolder.current.mediationManager

    /**
     * Get or set added extra parameters to configure the CAS behavior.
     * @see AdsSettings
     */
    @JvmStatic
    val settings: AdsSettings = DefaultAdsSettings()

    /**
     * Get or set targeting options of user to personalize or limit ads.
     * @see TargetingOptions
     */
    @JvmStatic
    val targetingOptions = TargetingOptions()

    /**
     * Creates a new instance that you can configure for initializing CAS.
     * @return A ManagerBuilder interface instance.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder {
        // A null Activity means the builder carries no context; one of the initialize overloads
        // taking a context must supply it.
        return ManagerBuilderImpl(null)
    }

    /**
     * Initializes the CAS SDK with the properties set in the ManagerBuilder interface.
     * @param activity Activity instance for context tracking.
     * @param managerID The CAS Manager ID identifier for initialization.
     * @param enabledAdTypes Flags of Ad Types.
     * @param demoAdMode If True to sets Test Ad Mode to display the debugging Ads.
     * @param onInitializationListener Listener to be called when the CAS Manager completes initialization.
     * @return A MediationManager interface instance to set some parameters.
     */
    @JvmStatic
    @JvmOverloads
    @RequiresPermission(allOf = [
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_WIFI_STATE])
    /**
     * Defaults are forwarded unchanged to the builder, so calling with only an Activity enables
     * the default ad type flags with test mode off and no manager ID or listener.
     */
    fun initialize(
        activity: Activity,
        managerID: String? = null,
        enabledAdTypes: Int = 15,
        demoAdMode: Boolean = false,
        onInitializationListener: OnInitializationListener? = null
    ): MediationManager {
        // The deprecated flags setter is used so the Int parameter of this overload can be passed
        // through as given.
        val builder = buildManager()
            .withEnabledAdTypes(enabledAdTypes)
            .withTestAdMode(demoAdMode)

        // A null managerID leaves the builder's own default in place instead of passing null into
        // withManagerId, which takes a non-null String.
        managerID?.let {
            builder.withManagerId(it)
        }
        // Without a listener the builder is left without one, since withInitListener takes a
        // non-null value.
        onInitializationListener?.let {
            builder.withInitListener(it)
        }
        return builder.initialize(activity)
    }

    /**
     * Validates CAS Demo ID for integrated ad networks.
     * It checks the integration of the ad network SDK in the application build.
     * @param activity Activity for validation and showing Adapters alert view
     * **/
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        // Validation is posted through CASHandler with zero delay rather than run inline, so it
        // runs on the CAS worker thread and not on the caller's.
        CASHandler.post(0, ValidateIntegrationTask(activity))
    }

    /**
     * CAS version identifies installed SDK.
     * @return A string like `"1.2.0"`.
     */
    @JvmStatic
    fun getSDKVersion(): String = "2.3.0"

    /**
     * A ManagerBuilder interface used to define parameters for the CAS Manager initialization.
     */
    interface ManagerBuilder {

        /**
         * Sets enabled Ad Types flags of built manager and use it for CAS initialization.
         * @param adTypes Flags of Ad Types.
         */
        @Deprecated("Use a new, more intuitive function to select Ad Types.",
            ReplaceWith("this.withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)",
                "com.cleversolutions.ads.AdType"))
        /**
         * The Int is a set of ad type flags, so several types are combined into one value.
         */
        fun withEnabledAdTypes(adTypes: Int): ManagerBuilder

        /**
         * Sets enabled Ad Types flags of built manager and use it for CAS initialization.
         * @param adTypes Ad Types from the enum class list. May be more than one.
         */
        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        /**
         * Sets the CAS Manager ID of built manager and use it for initialization.
         * @param managerId The CAS Manager ID identifier for initialization.
         */
        fun withManagerId(managerId: String): ManagerBuilder

        /**
         * Sets the Flag of displaying Ads only from the CAS server.
         * @param test If True to sets Test Ad Mode to display the debugging Ads.
         */
        fun withTestAdMode(test: Boolean): ManagerBuilder

        /**
         * Sets the property of Extra to use in Mediation.
         * @param key The property key.
         * @param value The property value.
         */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * Sets the listener on Initialization of the CAS Manager completes.
         * @param listener Callback interface to be called when the CAS Manager completes initialization.
         */
        fun withInitListener(listener: OnInitializationListener): ManagerBuilder

        /**
         * Provides CAS to use Mediation manager for purpose of the Ad monetization.
         * This method uses provided a ContextService instance for waiting Initialize() call.
         * @param contextService ContextService of the software component representing
         * the Android lifecycle and running environment.
         * @return A MediationManager interface instance to set some parameters.
         */
        fun initialize(contextService: ContextService): MediationManager

        /**
         * Provides CAS to use Mediation manager for purpose of the Ad monetization.
         *
         * @param application Application for context tracking.
         * @return A MediationManager interface instance to set some parameters.
         */
        fun initialize(application: Application): MediationManager

        /**
         * Provides CAS to use Mediation manager for purpose of the Ad monetization
         * and the context from your Activity to fetch and display Ads.
         *
         * @param activity Activity for context tracking.
         * @return A MediationManager interface instance to set some parameters.
         */
        fun initialize(activity: Activity): MediationManager

        /**
         * Provides CAS to use Mediation manager for purpose of the Ad monetization
         * and the context from your Activity to fetch and display Ads.
         *
         * @return A MediationManager interface instance to set some parameters.
         */
        @Deprecated("Use initialize with Application or Activity instead.",
            ReplaceWith("this.initialize(activity)"))
        /**
         * This overload takes no context, so it relies on a builder created with the deprecated
         * buildManager(activity).
         */
        fun initialize(): MediationManager
    }

    @JvmStatic
    @Deprecated("Use buildManager() without Activity instead." +
            " And initialize method with Activity or Application.",
        ReplaceWith("CAS.buildManager()"))
    /**
     * The given Activity is kept by the builder and used by the parameterless initialize.
     */
    fun buildManager(activity: Activity): ManagerBuilder {
        return ManagerBuilderImpl(activity)
    }
}
