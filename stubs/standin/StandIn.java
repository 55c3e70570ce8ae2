/*
 * Shared by the ad network SDK stand-ins in stubs/ (not part of any real SDK): the one plain
 * full-screen placeholder that every stand-in shows, the plain banner placeholder, the main
 * thread hop, and the no-fill switch that only a test's own call sets.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIn {
    /** Id of the placeholder's body: a click on it reports an ad click. */
    public static final int BODY_ID = View.generateViewId();
    /** Id of the placeholder's close button: it reports the reward (rewarded) and then the close. */
    public static final int CLOSE_ID = View.generateViewId();

    /** Networks whose loads answer no fill. Only a test's own call adds to it. */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();

    private StandIn() {
    }

    /** The events of one full-screen placeholder. */
    public interface Listener {
        void onClick();

        void onClose();
    }

    /** True when a load for this network and ID fills: a non-empty ID and no test asking for no fill. */
    public static boolean fills(String network, String id) {
        return id != null && !id.isEmpty() && !noFill.contains(network);
    }

    /** Runs the action on the main thread, after the caller returns. */
    public static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Opens the full-screen placeholder over the activity; closing it (button or back) reports onClose once. */
    public static Dialog showFullScreen(Activity activity, String label, final Listener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView body = new TextView(activity);
        body.setId(BODY_ID);
        body.setText(label + " Ad");
        body.setTextColor(Color.WHITE);
        body.setTextSize(32f);
        body.setGravity(Gravity.CENTER);
        body.setBackgroundColor(Color.rgb(40, 60, 120));
        body.setOnClickListener(v -> listener.onClick());
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setId(CLOSE_ID);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
        return dialog;
    }

    /** Fills an ad view with the plain banner placeholder: a solid colour and the word "Ad". */
    public static void fillBanner(ViewGroup view, int color) {
        view.removeAllViews();
        TextView text = new TextView(view.getContext());
        text.setText("Ad");
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(color);
        view.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
