// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here
// serves: a plain local ad service that lets the app run, with no network.
// MediaView: the place for an ad's main picture or video; the local ads have none, so it stays empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
