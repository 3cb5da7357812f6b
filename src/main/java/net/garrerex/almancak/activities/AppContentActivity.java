/*
 * Hosts the word-test screens. onCreate sets up the toolbar, a database adapter, an interstitial
 * ad and a German text-to-speech engine, then places ActualFirstPage in the container, but only on
 * a fresh start. The activity also holds state that the screens share through public getters and
 * setters: the current test name, its question count and the list of wrong answers. The speech
 * engine lives from onCreate to onDestroy. The ad object exists only after onCreate, so
 * requestNewInterstitial needs onCreate to have run.
 */
package net.garrerex.almancak.activities;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import net.garrerex.almancak.R;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.fragments.ActualFirstPage;

/**
 * Hosts the Actual* screens in its container, starting with ActualFirstPage
 */
public class AppContentActivity extends AppCompatActivity {

    private String TestName;
    private int QuestionCount;
    /**
     * Null until setWrongAnswerForResult is called; the setter stores the list reference it is
     * given.
     */
    private ArrayList<String> wrongAnswerForResult;
    private InterstitialAd mInterstitialAd;
    private TextToSpeech t1;

    public DbProcessAdapter dbProcessAdapter;

    public ArrayList<String> getWrongAnswerForResult() {
        return wrongAnswerForResult;
    }

    public void setWrongAnswerForResult(ArrayList<String> wrongAnswerForResult) {
        this.wrongAnswerForResult = wrongAnswerForResult;
    }

    public TextToSpeech getT1() {
        return t1;
    }

    public int getQuestionCount() {
        return QuestionCount;
    }

    public void setQuestionCount(int questionCount) {
        QuestionCount = questionCount;
    }

    public String getTestName() {
        return TestName;
    }

    public void setTestName(String testName) {
        TestName = testName;
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    /**
     * mInterstitialAd is null before onCreate runs, so calling this earlier throws.
     */
    public void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_content);
        dbProcessAdapter = new DbProcessAdapter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        mInterstitialAd = new InterstitialAd(this);

        // Built on the application context. Setup finishes asynchronously, so language, rate and
        // pitch are applied only in onInit, and only when the status is not ERROR.
        t1 = new TextToSpeech(MyApplication.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    t1.setLanguage(Locale.GERMANY);
                    // A rate of 0.5 is half the normal speed, and a pitch of 1.1 is a little above
                    // normal; 1.0 is the default for both.
                    t1.setSpeechRate(0.5f);
                    t1.setPitch(1.1f);
                }
            }
        });

        // After recreation the fragment manager restores the fragment that was showing; replacing
        // it here would throw that screen away.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, ActualFirstPage.newInstance("", ""));
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the engine before the activity goes, so getT1 must not be used after this.
        t1.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
