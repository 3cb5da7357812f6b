// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members the app calls; no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
