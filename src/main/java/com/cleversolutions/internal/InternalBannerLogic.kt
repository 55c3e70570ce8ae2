/*
 * Base banner view that ties a RelativeLayout's attach, visibility and configuration callbacks to
 * a BannerMediationManager, asking it to show the banner when the view becomes shown and to hide
 * it when the view is detached or hidden. Each constructor settles an optional size (read from XML
 * attributes when inflated) and an optional manager, and setupBanner stores them, then either
 * draws an edit-mode placeholder or starts display. The isDisplaying flag stops repeated show
 * requests and is cleared on hide, close and orientation handling. A size set on the view is kept
 * locally and copied to the manager before each show. AdCallback events are forwarded to listener,
 * and onShown also reapplies gravity to adaptive banner children.
 */
package com.cleversolutions.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.R
import com.cleversolutions.basement.CASHandler

abstract class InternalBannerLogic : RelativeLayout, AdCallback {

    constructor(context: Context) : super(context) {
        setupBanner(context, null, null)
    }

    constructor(context: Context, manager: MediationManager?) : super(context) {
        setupBanner(context, manager, null)
    }

    /**
     * Inflated views go through readAttributes rather than setupBanner directly, so the XML banner
     * size is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr)
    }

    open var listener: AdCallback? = null

    /**
     * Only a BannerMediationManager is kept; any other MediationManager becomes null through the
     * safe casts in setManager and getManager.
     */
    private var manager: BannerMediationManager? = null
    /**
     * Set once a show request reaches the manager and cleared by hide, close, detach or
     * orientation handling; while it is set, showBanner returns early.
     */
    private var isDisplaying = false

    /**
     * Null means getSize falls back to the manager's size and showBanner leaves the manager's size
     * unchanged.
     */
    private var bannerSize: AdSize? = null

    open var isRefreshAdaptiveSizeWhenChangingOrientation = true

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        var bannerSize = AdSize.default

        attrs?.let {
            val arr = context.obtainStyledAttributes(
                it, R.styleable.CASBannerView, defStyleAttr, 0)
            // An absent or zero attribute keeps AdSize.default; for example 2 picks BANNER, and 3
            // picks an adaptive size measured in this container, or BANNER in edit mode. Values
            // outside 1 to 5 also give the default.
            val sizeValue = arr.getInt(R.styleable.CASBannerView_bannerSize, 0)

            if (sizeValue != 0) {
                bannerSize = when(sizeValue) {
                    1 -> AdSize.getSmartBanner(context)
                    2 -> AdSize.BANNER
                    3 -> if (isInEditMode) AdSize.BANNER
                    else AdSize.getAdaptiveBannerInContainer(this)
                    4 -> AdSize.LEADERBOARD
                    5 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.default
                }
            }
            arr.recycle()
        }
        setupBanner(context, null, bannerSize)
    }

    /**
     * Sets mediation manager what provide banner loading and showing to this view
     */
    private fun setupBanner (
        context: Context,
        manager: MediationManager?,
        bannerSize: AdSize?
    ) {
        // The manager is stored before the size so that setSize can pass the size to it; with a
        // null manager, getManager later falls back to CAS.manager.
        setManager(manager)
        bannerSize?.let {
            setSize(it)
        }
        // No ad is requested in edit mode; the placeholder takes the chosen size, or the default
        // when none was given.
        if (isInEditMode) {
            addPlaceholderView(context, bannerSize ?: AdSize.default)
        } else if (isShown) {
            showBanner()
        }
    }

    private fun addPlaceholderView(context: Context, bannerSize: AdSize) {
        val tv  = TextView(context)
        tv.setBackgroundColor(Color.rgb(0, 196, 147))
        tv.setTextColor(Color.BLACK)
        tv.text = "CAS Banner View"
        tv.gravity = Gravity.CENTER
        addView(tv, bannerSize.widthPixels(context), bannerSize.heightPixels(context))
    }

    /**
     * Start the ad display. This method called when added to window
     */
    private fun showBanner() {
        if (isDisplaying) {
            return
        }
        // When the current orientation does not suit the manager's size, handleOrientationChange
        // hides the banner and schedules its own retry, so this call stops here.
        if (handleOrientationChange(resources.configuration.orientation)) {
            return
        }
        // The view's own manager is preferred over the globally held one. If neither exists,
        // isDisplaying stays false, so a later attach or visibility event tries again.
        val bannerManager = manager ?:
            ManagerHolder.current.mediationManager ?:
            run {
                Log.e("CAS", "Displaying the banner is not possible because CAS was not initialized yet")
                return
            }
        isDisplaying = true
        bannerSize?.let {
            bannerManager.bannerSize = it
        }
        bannerManager.show(context, this)
    }

    /**
     * Goes through getManager, which may pick up CAS.manager if none was cached.
     */
    private fun detachFromManager() {
        if (isDisplaying) {
            isDisplaying = false
            (getManager() as BannerMediationManager?)?.hide(this)
        }
    }

    /**
     * Returns true only when it takes over: a manager exists, its size does not suit
     * newOrientation, and orientationChanging is not already set. Otherwise it returns false and
     * the caller carries on.
     */
    private fun handleOrientationChange(newOrientation: Int): Boolean {
        val bannerManager = manager ?: return false
        if (bannerManager.bannerSize.isValidOrientation(newOrientation)) return false
        if (bannerManager.orientationChanging.get()) return false

        if (CASLogger.isDebug) Log.d("CAS", "BannerView.orientation changed "
            + id + " to " + newOrientation + " waiting 1 sec")

        // Here request hide. Request load new (may be adaptive size) in according lifecycle.
        bannerManager.hide(this)
        // Hidden now, so the delayed showBanner below shows the banner again.
        isDisplaying = false

        // With this flag off, every later showBanner hides again and returns here, so the banner
        // stays hidden until a size valid for the orientation is set.
        if (isRefreshAdaptiveSizeWhenChangingOrientation) {
            CASHandler.main(1000) {
                // Kept on this view too, so showBanner does not put the old size back.
                setSize(AdSize.getAdaptiveBannerInContainer(this))
                if (isShown) showBanner()
            }
        } else {
            Log.w("CAS", "Screen orientation changed. " +
                    "Please set banner size for current orientation")
        }
        return true
    }

    /**
     * The comparison runs before super stores the value, so getGravity still returns the old
     * gravity; equal values skip the child walk.
     */
    override fun setGravity(gravity: Int) {
        if (gravity != getGravity()) {
            applyGravity(gravity)
        }
        super.setGravity(gravity)
    }

    open var position: AdPosition = AdPosition.TopLeft
        set(value) {
            // Undefined is ignored and the previous position kept; assigning gravity below goes
            // through the setGravity override.
            if (value != AdPosition.Undefined) {
                field = value
                val gravity = when (value) {
                    AdPosition.TopLeft -> Gravity.TOP or Gravity.START
                    AdPosition.BottomLeft -> Gravity.BOTTOM or Gravity.START
                    AdPosition.TopCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    AdPosition.BottomCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    AdPosition.TopRight -> Gravity.TOP or Gravity.END
                    AdPosition.BottomRight -> Gravity.BOTTOM or Gravity.END
                    else -> Gravity.CENTER
                }
                this.gravity = gravity
            }
        }

    /**
     * Only adaptive sizes are realigned. RelativeLayout children take the gravity directly; a
     * FrameLayout child has its first child's layout gravity set, if those params are
     * FrameLayout.LayoutParams; other children are left alone.
     */
    private fun applyGravity(gravity: Int) {
        val bSize = getManager()?.bannerSize
        if (bSize == null || !bSize.isAdaptive()) return

        var i = childCount - 1
        while (i >= 0) {
            val child = getChildAt(i)
            when(child) {
                is RelativeLayout -> child.gravity = gravity
                is FrameLayout -> {
                    if (child.childCount > 0) {
                        val lp = child.getChildAt(0).layoutParams
                        if (lp is FrameLayout.LayoutParams) {
                            lp.gravity = gravity
                        }
                    }
                }
            }
            i--
        }
    }

    /**
     * For example, with no size set on the view and no manager available, the result is
     * AdSize.default.
     */
    open fun getSize(): AdSize = bannerSize
        ?: getManager()?.bannerSize
        ?: AdSize.default

    /**
     * The size stays on the view even without a manager, and showBanner copies it to whichever
     * manager it finally uses.
     */
    open fun setSize(size: AdSize) {
        bannerSize = size
        val mediationManager = getManager()
        if (mediationManager != null) {
            mediationManager.bannerSize = size
        } else {
            Log.e("CAS", "Set banner size ignored because CAS are not initialized yet")
        }
    }

    /**
     * Returns to display ads for a manager of this Banner.
     */
    open fun getManager() : MediationManager? {
        // A successful lookup is cached; while CAS has no banner manager, each call tries again.
        if (manager == null) {
            manager = CAS.manager as? BannerMediationManager
        }
        return manager
    }

    open fun setManager(value: MediationManager?) {
        manager = value as? BannerMediationManager
    }

    final override fun onShown(ad: AdStatusHandler) {
        // Request layout child gravity on changed
        applyGravity(gravity)
        listener?.onShown(ad)
    }

    final override fun onClicked() {
        listener?.onClicked()
    }

    final override fun onShowFailed(message: String) {
        listener?.onShowFailed(message)
    }

    final override fun onClosed() {
        // Clearing the flag lets the next shown event request a new display.
        isDisplaying = false
        listener?.onClosed()
    }

    final override fun onComplete() {
        listener?.onComplete()
    }

    override fun onAttachedToWindow() {
        if (CASLogger.isDebug) Log.v("CAS",  "BannerView.onAttachedToWindow")
        super.onAttachedToWindow()
        if (isShown) {
            showBanner()
        }
    }

    override fun onDetachedFromWindow() {
        if (CASLogger.isDebug) Log.v("CAS",  "BannerView.onDetachedFromWindow")
        super.onDetachedFromWindow()
        detachFromManager()
    }

    /**
     * Called when handled configuration changes in manifest.
     * @see [android.app.Activity.onConfigurationChanged]
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientation is only checked while a banner is displayed and the view is VISIBLE.
        if (!isDisplaying) return
        newConfig?.let {
            if (CASLogger.isDebug) Log.v("CAS", "BannerView.onConfigurationChanged" + " " + id + " to " + it.orientation)
            if (visibility == View.VISIBLE) {
                handleOrientationChange(it.orientation)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val isShown = isShown
        if (CASLogger.isDebug) Log.v("CAS", "BannerView.onVisibilityChanged" +
                " " + visibility + " isShown " + isShown)
        // isShown also reflects ancestor visibility, so hiding any parent detaches the banner from
        // its manager.
        if (isShown) {
            showBanner()
        } else {
            detachFromManager()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        if (CASLogger.isDebug) Log.v("CAS", "BannerView.onWindowVisibilityChanged $visibility")
        super.onWindowVisibilityChanged(visibility)
        // Any window visibility other than VISIBLE detaches the banner, even while the view itself
        // is still shown.
        if (visibility == View.VISIBLE && isShown) {
            showBanner()
        } else {
            detachFromManager()
        }
    }
}
