/* Stand-in for the AdMob SDK's MediaView (not available from any registry here): shows the media in
 * a child ImageView. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private final ImageView image;

    public MediaView(Context context) { this(context, null); }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image);
    }

    public void setMediaContent(Drawable content) { image.setImageDrawable(content); }
    public void setImageScaleType(ImageView.ScaleType scaleType) { image.setScaleType(scaleType); }
}
