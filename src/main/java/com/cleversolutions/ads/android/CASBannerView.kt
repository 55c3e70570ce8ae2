package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.internal.InternalBannerLogic

/**
 * The banner view: from a layout with the `bannerSize` attribute, or from code.
 */
class CASBannerView : InternalBannerLogic {
    constructor(context: Context) : super(context)

    /**
     * The banner for this manager; null is accepted.
     */
    constructor(context: Context, manager: MediationManager?) : super(context, manager)

    /**
     * The constructor used for layout inflation; attrs carry the bannerSize attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)
}
