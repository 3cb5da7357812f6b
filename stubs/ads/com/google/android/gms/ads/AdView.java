// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members the app calls; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Does nothing in this stub; the SDK's AdView starts loading an ad here.
     */
    public void loadAd(AdRequest request) {
    }
}
