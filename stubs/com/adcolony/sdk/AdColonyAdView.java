/* Stand-in for the AdColony SDK (only the members the CAS adapter calls). */
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandIn;

/** A plain placeholder banner of the requested size (in dp). */
public class AdColonyAdView extends FrameLayout {
    private final String zoneId;
    private final AdColonyAdViewListener listener;
    private boolean opened, destroyed;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.round(size.width * density), height = Math.round(size.height * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setMinimumWidth(width);
        setMinimumHeight(height);
        StandIn.fillBanner(this, Color.rgb(0, 160, 220));
        setOnClickListener(v -> {
            if (destroyed) return;
            listener.onClicked(this);
            listener.onLeftApplication(this);
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /** The ad opens when its view first reaches the screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (opened || destroyed) return;
        opened = true;
        listener.onOpened(this);
    }
}
