/*
 * Runs a flashcard session for one district: it loads the district's words from the host
 * activity's local database when the app is paid, or from a JSON POST to a web service when it is
 * free. prepareTest copies the loaded rows into mainExam in shuffled order, and mainExam works as
 * a queue whose element 0 is always the card on screen. prepareInterface shows that head card and
 * can read it aloud through the activity's TextToSpeech engine, while nextAction drops the head
 * until the queue is empty. The session ends with a congratulation dialog, and BackToLevels, which
 * is also used on errors and the back key, swaps in the category fragment for the same district.
 */
package net.garrerex.almancak.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.Wordy;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.TestInTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActualFlashcard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActualFlashcard extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back after any recreation.
     */
    private static final String idDistrictParam = "idDistrict";
    private static final String levelNameParam = "levelName";
    private static final String districtNameParam = "districtName";
    private static final String levelIdParam = "levelId";
    private int regular;
    private String mIdDistrict;
    private String mLevelName;
    private String mDistrictName;
    private String mLevelId;
    private View view;
    private String[] randomizedExam;
    private String[] randomizedExamAnswers;

    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private AppContentActivity myActivity;


    //List of main questions
    private ArrayList<Wordy> queList = new ArrayList<>();
    /**
     * Queue of remaining cards in shuffled order; index 0 is the card currently shown, spoken and
     * removed by nextAction.
     */
    private ArrayList<TestInTime> mainExam = new ArrayList<>();
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private Random randomizer = new Random();

    private boolean flag = false;
    private boolean isCorrect = false;
    private boolean isSelected = false;

    private int queCount = 1;

    private MediaPlayer mediaPlayer;

    private Handler mHandler = new Handler();

    private boolean isWrongBoxShow = true;


    /**
     * Factory that stores all four values as arguments so they survive the fragment being
     * recreated by the framework, which an ordinary constructor parameter would not.
     */
    public static ActualFlashcard newInstance(String idDistrict, String levelName, String districtName, String levelId) {
        ActualFlashcard fragment = new ActualFlashcard();
        Bundle args = new Bundle();
        args.putString(idDistrictParam, idDistrict);
        args.putString(levelNameParam, levelName);
        args.putString(districtNameParam, districtName);
        args.putString(levelIdParam, levelId);
        fragment.setArguments(args);
        return fragment;
    }

    public ActualFlashcard() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance, in which case
        // all four fields stay null.
        if (getArguments() != null) {
            mIdDistrict = getArguments().getString(idDistrictParam);
            mLevelName = getArguments().getString(levelNameParam);
            mDistrictName = getArguments().getString(districtNameParam);
            mLevelId = getArguments().getString(levelIdParam);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_actual_flashcard, container, false);

        // The cast assumes the host is always AppContentActivity; later TTS calls and the paid
        // data load go through it.
        myActivity = (AppContentActivity) getActivity();

        TextView queView = (TextView) view.findViewById(R.id.txtMapx);
        // The title is the level name followed by a fixed Turkish suffix, e.g. "A1" becomes "A1 -
        // Kelime Kartları".
        queView.setText(mLevelName + " - " + "Kelime Kartlar" + "ı");

        FrameLayout frm = (FrameLayout) view.findViewById(R.id.volume_on_off);

        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(view);
            }
        });

        // Apply Animation
        LinearLayout linLay1 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_1);
        // Starts the option layout fully transparent and fades it to opaque over 1500 ms.
        linLay1.setAlpha(0f);
        linLay1.animate().setDuration(1500).alpha(1f);


        // Manage Back Button
        ManageBackButton(view);

        // Called after the view is inflated so the helpers can set the volume and speaker icons
        // from their stored state.
        HelperMethods.ManageVoices(view); // Manages the volume image button
        HelperMethods.ManageSpeaker(view); // Manages the speaker image button


        // Creates a new Media Player
        mediaPlayer = new MediaPlayer();

        // Get views needed
        final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
        // The ad container stays hidden until an ad actually loads, so a failed or skipped load
        // leaves no empty space.
        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // Listener for the AdView
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        // Handle next button
        FrameLayout frmNext = (FrameLayout) view.findViewById(R.id.frm_next);
        frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // Handle next button for the finished view
        FrameLayout frmNext1 = (FrameLayout) view.findViewById(R.id.frm_next1);
        frmNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackToLevels();
            }
        });


        // Tapping the word reads it out
        final TextView txtQues = (TextView) view.findViewById(R.id.listText);
        txtQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });

        FrameLayout frmSpeak = (FrameLayout) view.findViewById(R.id.activation_layout1);
        frmSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });

        FrameLayout frmSpeaker = (FrameLayout)view.findViewById(R.id.speaker_on_off);
        frmSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.SpeakerToggle(view);
            }
        });

        LinearLayout layWord = (LinearLayout) view.findViewById(R.id.mainLayoutWord);
        layWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });


        // Check if app is paid or not
        if (HelperMethods.isAppPaid()) {
            // Load the words from the local database
            PrepareForPaid();
        } else {
            // Call for an ad request
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Prepare things for free version
            PrepareForFree();
        }


        return view;
    }

    /**
     * Called by the next button; plays the click sound, discards the card just shown and either
     * shows the new head or ends the session.
     */
    private void nextAction() {

        HelperMethods.PlayClick(mediaPlayer);

        mainExam.remove(0);

        // An empty queue means every card has been seen, so the finish dialog replaces the next
        // card.
        if (mainExam.size() == 0) {
            FinishAndGoToLevelPage();
        } else {
            prepareInterface();
        }

    }

    /**
     * Shows a congratulation dialog naming the district; OK returns to the level page, while
     * dismissing the dialog any other way leaves the finished view in place.
     */
    private void FinishAndGoToLevelPage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Tebrikler!");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackToLevels();
            }
        });

        builder.setMessage(mDistrictName + " Seviyesindeki Tüm Kelimeleri Bitirdiniz!");
        builder.show();

    }

    /**
     * Reads the district's words synchronously through the host activity's database adapter, then
     * builds the test straight away.
     */
    private void PrepareForPaid() {

        queList = ((AppContentActivity)getActivity()).dbProcessAdapter.GetFlashcardData(mIdDistrict);
        prepareTest();

    }

    /**
     * Free users need a live connection; without one the dialog offers to quit the process or
     * retry, and retry calls this method again so the check runs anew each time.
     */
    private void PrepareForFree() {

        // Check first if the device is connected to internet
        if (!HelperMethods.isNetworkAvailable(getActivity())) {
            // Display an alert dialog and then shut down the app
            // because testing is only supported live
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("İnternet Bağlantı Hatası");
            builder.setMessage("Uygulamanın ücretsiz versiyonunda testler online çözülebilmektedir. Bu yüzden cihazınızın internete bağlı olması gerekmektedir.");
            builder.setPositiveButton("KAPAT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.setNegativeButton("TEKRAR DENE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrepareForFree();
                }
            });
            builder.show();

        } else {

            // Gets the shared request queue only once a connection exists, just before sending the
            // request.
            volleySingleton = VolleySingleton.getInstance();
            requestQueue = volleySingleton.getRequestQueue();

            sendJsonRequest();
        }
    }

    /**
     * Endpoint that sendJsonRequest posts the district id to.
     */
    public static String getRequestUrl() {
        return "http://rest.flashcards.example/Service1.svc/Rest/GetFlashCards";
    }

    /**
     * Posts {"DistrictId": mIdDistrict} and expects a JSON array of word records, with a progress
     * dialog open while it waits.
     */
    private void sendJsonRequest() {
        HashMap<String, String> ExamDetail = new HashMap<String, String>();
        ExamDetail.put("DistrictId", mIdDistrict);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Alınıyor...");
        progressDialog.setTitle("Bilgiler alınırken lütfen bekleyiniz...");
        progressDialog.setIndeterminate(false);
        // The dialog can be cancelled by the user, but that does not cancel the request, and a
        // later response still builds the test.
        progressDialog.setCancelable(true);
        progressDialog.show();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, getRequestUrl(), new JSONObject(ExamDetail),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Responses can arrive after the user has left; when the fragment is no
                        // longer attached, getActivity and the views are unusable, so the result
                        // is dropped.
                        if (!isAdded()) return;
                        queList = parseJSONResponse(response);

                        prepareTest();

                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        // On failure the progress dialog is closed, an explanation dialog is shown
                        // and the user is sent back to the level page.
                        progressDialog.dismiss();

                        FragmentManager fm = getFragmentManager();

                        UnderstandDialogWithoutLayoutFragment
                                .newInstance("İletişim Hatası"
                                        , "Sunucumuzdan gerekli bilgileri alamadığımız için sizi seviye sayfasına yönlendirdik")
                                .show(fm, "İletişim Hatası");

                        BackToLevels();
                    }
                }
        );

        // Waits up to 60000 ms (60 s) for a reply, and the 0 in the policy means the request is
        // sent once with no retries.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Scans queList in order and returns the first row whose id matches wordNumber, or null when
     * none does; prepareTest skips null results.
     */
    private Wordy getSpecificQue(String wordNumber) {

        Wordy row = null;

        for (int i = 0; i < queList.size(); i++) {
            if (queList.get(i).getIdWordy() == wordNumber) {
                row = queList.get(i);
                break;
            }
        }

        return row;
    }

    /**
     * Builds mainExam from queList in random order: ids are copied into an array, shuffled, and
     * each id is looked up again to create a TestInTime.
     */
    private void prepareTest() {

        randomizedExam = new String[queList.size()];
        randomizedExamAnswers = new String[queList.size()];

        for (int i = 0; i < randomizedExam.length; i++) {
            randomizedExam[i] = queList.get(i).getIdWordy();
            randomizedExamAnswers[i] = queList.get(i).getStWord();
        }

        // Arrays.asList wraps the array without copying, so shuffling the list reorders
        // randomizedExam itself.
        Collections.shuffle(Arrays.asList(randomizedExam));

        for (int i = 0; i < randomizedExam.length; i++) {

            Wordy row = getSpecificQue(randomizedExam[i]);
            if (row != null) {
                // Each card copies the word, its answer and its ids from the source row;
                // wordNumber and idWordy both get the same id.
                TestInTime testObj = new TestInTime();
                testObj.setWordAnswer(row.getStWordAnswer());
                testObj.setWordLiteral(row.getStWord());
                testObj.setWordNumber(row.getIdWordy());
                testObj.setIdWordy(row.getIdWordy());
                testObj.setIdWordTest(row.getIdWordTest());
                testObj.setInOrderKey(row.getInOrderKey());
                mainExam.add(testObj);
            }
        }

        queCount = mainExam.size();

        // An empty load, such as an empty server array or no local rows, returns straight to the
        // levels because there is no card to show.
        if (queCount == 0) {
            BackToLevels();
            return;
        }

        prepareInterface();

    }

    /**
     * Auto-reads the current word only when the shared speaker setting allows it; taps on the word
     * call SpeakForOnce directly and skip this check.
     */
    private void SpeakForAll() {
        if (HelperMethods.isSpeakerFreeToSpeech()) {
            SpeakForOnce();
        }
    }

    /**
     * Shows the auto-read notice until the user presses ANLADIM, which records through
     * HelperMethods that the notice is no longer needed.
     */
    private void HandlerAutoRead() {

        if (!HelperMethods.isSpeakerBoxShowed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Otomatik Okuma!");

            builder.setMessage("Şu an otomatik okuma aktiftir. Kapatmak için sol üstteki \"Balon Kutusu\" na dokunmanız yeterlidir.");

            builder.setPositiveButton("ANLADIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    HelperMethods.DisableSpeakerBox();

                }
            });

            builder.show();
        }

    }

    /**
     * Runs for every new head card: it may speak the word, may show the auto-read notice, then
     * writes the word and its answer into the views.
     */
    private void prepareInterface() {

        SpeakForAll(); //Get the word read out
        HandlerAutoRead();

        TestInTime current = mainExam.get(0);

        int resId = 0;

        TextView tView = (TextView) view.findViewById(R.id.listText);
        tView.setText(current.getWordLiteral());


        // The loop runs only for i = 1, so the answer view is found by the resource name
        // "listText_1" at runtime through getIdentifier.
        for (int i = 1; i < 2; i++) {

            resId = MyApplication.getAppContext().getResources().getIdentifier("listText_" + i, "id", MyApplication.getAppContext().getPackageName());
            TextView ansx = (TextView) view.findViewById(resId);
            ansx.setText(current.getWordAnswer());
        }
    }

    /**
     * Turns each JSON record into a Wordy, and any field that is missing or JSON null becomes
     * "NA". A JSONException stops the loop but keeps the records already added; a null or empty
     * array gives an empty list.
     */
    private ArrayList<Wordy> parseJSONResponse(JSONArray response) {
        ArrayList<Wordy> listTest = new ArrayList<>();

        if (response != null && response.length() > 0) {
            try {
                for (int i = 0; i < response.length(); i++) {

                    String idWordy = "NA";
                    String idWordTest = "NA";
                    String inOrderKey = "NA";
                    String stWord = "NA";
                    String stWordAnswer = "NA";

                    JSONObject currentRecord = response.getJSONObject(i);

                    if (currentRecord.has("IdWordy")) {
                        if (!currentRecord.isNull("IdWordy")) {
                            idWordy = currentRecord.getString("IdWordy");
                        }
                    }

                    if (currentRecord.has("IdWordTest")) {
                        if (!currentRecord.isNull("IdWordTest")) {
                            idWordTest = currentRecord.getString("IdWordTest");
                        }
                    }

                    if (currentRecord.has("InOrderKey")) {
                        if (!currentRecord.isNull("InOrderKey")) {
                            inOrderKey = currentRecord.getString("InOrderKey");
                        }
                    }

                    if (currentRecord.has("StWord")) {
                        if (!currentRecord.isNull("StWord")) {
                            stWord = currentRecord.getString("StWord");
                        }
                    }

                    if (currentRecord.has("StWordAnswer")) {
                        if (!currentRecord.isNull("StWordAnswer")) {
                            stWordAnswer = currentRecord.getString("StWordAnswer");
                        }
                    }

                    Wordy word = new Wordy();
                    word.setIdWordy(idWordy);
                    word.setIdWordTest(idWordTest);
                    word.setInOrderKey(inOrderKey);
                    word.setStWord(stWord);
                    word.setStWordAnswer(stWordAnswer);

                    listTest.add(word);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return listTest;
    }



    /**
     * Pre-Lollipop speak takes its utterance id in a parameter map; the id here is a fixed string.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        myActivity.getT1().speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    /**
     * On API 21 and above the four-argument speak takes the utterance id directly; the fragment's
     * hash code is used as that id.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        String utteranceId = this.hashCode() + "";
        myActivity.getT1().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * QUEUE_FLUSH in both branches cuts off any speech still playing, so quick taps speak only the
     * latest word.
     */
    private void SpeakOnce(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ttsGreater21(text);
        } else {
            ttsUnder20(text);
        }
    }

    private String speechWord = ""; // Holds the word passed to text to speech

    /**
     * Reads the head card aloud; the empty check covers taps before loading has finished or after
     * the last card is removed.
     */
    private void SpeakForOnce() {
        if (mainExam.isEmpty()) return;
        TestInTime currentNew = mainExam.get(0);
        speechWord = currentNew.getWordLiteral();

        SpeakOnce(speechWord);
    }

    /**
     * The root view must be focusable in touch mode and hold focus to get key events at all. Only
     * ACTION_UP of the back key is handled, so one press navigates once, and returning true stops
     * the activity's own back handling.
     */
    private void ManageBackButton(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            BackToLevels();
                            return true;
                    }
                }

                return false;
            }
        });
    }

    private boolean isFreeToSpeech = true; // Holds the freeness of speaker

    /**
     * Replaces the whole container with the category fragment for the same district and slides it
     * in from the left; the transaction is not added to the back stack.
     */
    private void BackToLevels() {

        HelperMethods.PlayBack(mediaPlayer); // Play back FX

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_right
        );

        ActualCategoriesOfTest cot = ActualCategoriesOfTest.newInstance(mIdDistrict, mDistrictName);
        ft.replace(R.id.container, cot);
        ft.commit();
    }

}
