// Stand-in for Google Mobile Ads' AdView (not served by Maven Central): a plain, empty frame that
// inflates from a layout. No ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the library, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
