/* Stand-in for the SuperAwesome SDK (only the members the CAS adapter calls): a plain placeholder banner. */
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandIn;

public class SABannerAd extends FrameLayout {
    private volatile SAInterface listener;
    private volatile boolean loaded;
    private boolean playing, testMode;
    private int placementId;

    public SABannerAd(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(v -> {
            if (playing) send(SAEvent.adClicked);
        });
    }

    public void setListener(SAInterface listener) {
        this.listener = listener;
    }

    /**
     * Only stored in this stub and never read, unlike SuperAwesome's SDK, where test mode serves
     * test ads.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setColorTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void load(int placementId) {
        this.placementId = placementId;
        StandIn.onMain(() -> {
            SAEvent event;
            if (placementId < 1) event = SAEvent.adFailedToLoad;
            else if (!StandIn.fills("SuperAwesome", String.valueOf(placementId))) event = SAEvent.adEmpty;
            else if (loaded) event = SAEvent.adAlreadyLoaded;
            else {
                loaded = true;
                event = SAEvent.adLoaded;
            }
            send(event);
        });
    }

    public boolean hasAdAvailable() {
        return loaded;
    }

    public void play(Context context) {
        if (!loaded) {
            send(SAEvent.adFailedToShow);
            return;
        }
        loaded = false;
        playing = true;
        StandIn.fillBanner(this, Color.rgb(255, 200, 0));
        send(SAEvent.adShown);
    }

    public void close() {
        loaded = false;
        playing = false;
        removeAllViews();
    }

    private void send(SAEvent event) {
        SAInterface l = listener;
        if (l != null) l.onEvent(placementId, event);
    }
}
