/*
 * The one layer that holds the SDK's ad views: a banner container at the bottom and the AdMob and
 * Facebook native containers. It is laid over the activity's decor view, so the engine view set
 * later as content does not remove it.
 */
package com.talvemex.fqgamesdk.view.adview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingAdView extends FrameLayout {
    private static FloatingAdView instance;

    private final FrameLayout adBanner;
    private final FrameLayout nativeAdmob;
    private final FrameLayout nativeFb;

    private FloatingAdView(Activity activity) {
        super(activity);
        adBanner = new FrameLayout(activity);
        addView(adBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        nativeAdmob = new FrameLayout(activity);
        addView(nativeAdmob);
        nativeFb = new FrameLayout(activity);
        addView(nativeFb);
        setVisibility(false, 0);
    }

    public static void attach(Activity activity) {
        instance = new FloatingAdView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(instance,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static FloatingAdView get() {
        return instance;
    }

    public FrameLayout getAdBanner() {
        return adBanner;
    }

    public FrameLayout getNativeAdmob() {
        return nativeAdmob;
    }

    public FrameLayout getNativeFb() {
        return nativeFb;
    }

    /**
     * Places both native containers at (x, y) pixels with the given size in dp; a size of 0 wraps
     * the ad's content.
     */
    public void setNativeParam(float x, float y, int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        for (FrameLayout container : new FrameLayout[]{nativeAdmob, nativeFb}) {
            LayoutParams params = new LayoutParams(
                    widthDp > 0 ? (int) (widthDp * density) : LayoutParams.WRAP_CONTENT,
                    heightDp > 0 ? (int) (heightDp * density) : LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            container.setLayoutParams(params);
        }
    }

    /**
     * Shows the container of the given type (1 banner, 2 AdMob native, 3 Facebook native) and
     * hides the others; show false hides them all.
     */
    public void setVisibility(boolean show, int type) {
        adBanner.setVisibility(show && type == 1 ? VISIBLE : GONE);
        nativeAdmob.setVisibility(show && type == 2 ? VISIBLE : GONE);
        nativeFb.setVisibility(show && type == 3 ? VISIBLE : GONE);
    }
}
