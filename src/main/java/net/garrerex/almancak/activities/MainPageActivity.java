/*
 * Shows MainPageFragment in the shared activity_app_content layout, under a toolbar with a fixed
 * title. It starts loading an interstitial ad at once so that screens can fetch it through
 * getmInterstitialAd. Loading is asynchronous, so the ad may not be ready when asked for.
 */
package net.garrerex.almancak.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.garrerex.almancak.R;
import net.garrerex.almancak.fragments.MainPageFragment;

/**
 * The older landing page: the districts of MainPageFragment
 */
public class MainPageActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_content);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("garrerex.net");
        setSupportActionBar(toolbar);
        mInterstitialAd = new InterstitialAd(this);
        // Unlike AppContentActivity, the ad request is sent here instead of being left to a later
        // call.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Runs only on a first start; after recreation the fragment manager restores the shown
        // fragment itself.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, MainPageFragment.newInstance("", ""));
            ft.commit();
        }
    }
}
