/*
 * Runs one multiple-choice vocabulary test: each question shows a word with four answer options,
 * and one of the options is correct. Questions come from one of two places. Free users with no
 * usage record get them from a POST to a web service, and everyone else gets them from the
 * activity's local database adapter. Both paths end in prepareTest, which shuffles the questions
 * into the mainExam queue, whose head is the question on screen. prepareInterface renders that
 * question and may read the word aloud, OnClickManager grades a tap, and nextAction records a miss
 * and pops the head. nextAction then renders the next question or hands the results to the
 * activity and opens the report fragment.
 */
package net.garrerex.almancak.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.HashSet;
import java.util.Random;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.Wordy;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.UrlEndpoints;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.FreeUsage;
import net.garrerex.almancak.pojo.TestInTime;
import net.garrerex.almancak.pojo.TestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it through newInstance so that onCreate can read its arguments. The public no-argument
 * constructor is what the framework uses when it re-creates the fragment.
 */
public class ActualExamMain extends Fragment
{
    /**
     * Bundle keys. newInstance writes them and onCreate reads them back, so both sides must use
     * these same constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_IDDISTRICT = "idDistrict";
    private static final String ARG_LEVELNAME = "levelName";
    private static final String ARG_IDLEVEL = "idLevel";

    /**
     * mParam1 is sent as ExamNumber, and it is also the key for GetExamData and for marking the
     * test completed. mParam2 appears in the title and in the progress label.
     */
    private String mParam1;
    private String mParam2;
    private String mIdDistrict;
    private String mLevelName;
    private String mIdLevel;
    /**
     * Raw rows of the test in source order. The network or database load replaces the whole list.
     */
    private ArrayList<Wordy> queList = new ArrayList<>();
    /**
     * Working queue of built questions. Index 0 is the current question, and nextAction removes it
     * once it is done.
     */
    private ArrayList<TestInTime> mainExam = new ArrayList<>();
    private View view;
    /**
     * Ids of words answered wrongly, kept without repeats through isWrongAnswerExist. They are
     * handed to the activity when the test ends.
     */
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private Random randomizer = new Random();
    /**
     * Word ids copied from queList and then shuffled. Their order becomes the order in which
     * questions are asked.
     */
    private String[] randomizedExam;

    //Network Task only for free participators
    private VolleySingleton volleySingleton;
    /**
     * Set only in the online branch of PrepareForFree. sendJsonRequest needs it to be set before
     * it runs.
     */
    private RequestQueue requestQueue;
    private ProgressDialog nDialog;

    /**
     * Becomes true once the current question has been answered. OnClickManager ignores further
     * taps while it is set.
     */
    private boolean flag = false;
    /**
     * nextAction reads this to decide whether to record the current word as a miss.
     */
    private boolean isCorrect = false;
    private boolean isSelected = false;
    /**
     * Option click listeners are attached only during the first prepareInterface, because the same
     * four option views are reused for every question.
     */
    private boolean isFirstTimeListener = true;

    /**
     * Every row's correct answer, in queList order and not shuffled. This is the pool that wrong
     * options are drawn from.
     */
    private String[] randomizedExamAnswers;
    /**
     * Starts at 1; prepareTest sets it to the number of questions built. It is used for the
     * progress label and passed to the activity for the report.
     */
    private int queCount = 1, regular;
    /**
     * Created in onCreateView and passed to HelperMethods to play the click, correct, wrong and
     * back sounds.
     */
    private MediaPlayer mediaPlayer;

    //auto read logic
    private String speechWord = "";
    private Handler mHandler = new Handler();
    /**
     * Whether to show the wrong-answer explanation dialog. It is cleared from saved preferences,
     * or when the user picks the dialog's second button.
     */
    private boolean isWrongBoxShow = true;


    private boolean isFreeToSpeech = true;
    /**
     * Same as SpeakOnce, with an extra check of isFreeToSpeech before speaking.
     */
    private void Speak(String wordToSpeech)
    {
        if(isFreeToSpeech)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                ttsGreater21(wordToSpeech);
            }
            else
            {
                ttsUnder20(wordToSpeech);
            }
        }
    }

    /**
     * Picks the text-to-speech call by API level: the four-argument speak from Lollipop on, and
     * the HashMap variant before that.
     */
    private void SpeakOnce(String wordToSpeech)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ttsGreater21(wordToSpeech);
        }
        else
        {
            ttsUnder20(wordToSpeech);
        }
    }

    /**
     * Reads the current word aloud and keeps it in speechWord. It returns silently when the queue
     * is empty, which guards against taps before loading finishes or after the last question is
     * removed.
     */
    private void SpeakForOnce()
    {
        if (mainExam.isEmpty())
        {
            return;
        }
        TestInTime currentNew = mainExam.get(0);
        speechWord = currentNew.getWordLiteral();
        SpeakOnce(speechWord);
    }

    /**
     * Automatic reading when a question is shown, done only when the helper reports the speaker as
     * on. Taps on the word call SpeakForOnce directly and do not go through this check.
     */
    private void SpeakForAll()
    {
        if(HelperMethods.isSpeakerFreeToSpeech())
        {
            SpeakForOnce();
        }
    }


    public ActualExamMain()
    {
        // Required empty public constructor
    }

    /**
     * Packs all five values into the arguments Bundle, so they survive the fragment being
     * re-created.
     */
    public static ActualExamMain newInstance(String param1, String param2, String idDistrict, String idLevel, String levelName)
    {
        ActualExamMain fragment = new ActualExamMain();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_IDDISTRICT, idDistrict);
        args.putString(ARG_IDLEVEL, idLevel);
        args.putString(ARG_LEVELNAME, levelName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the address through UrlEndpoints. sendJsonRequest does not use this overload; it
     * calls the no-argument one.
     */
    public static String getRequestUrl(String url)
    {
        String retUrl = UrlEndpoints.getUrlTestMain(url);
        return retUrl;
    }

    /**
     * Fixed service endpoint that sendJsonRequest posts to.
     */
    public static String getRequestUrl()
    {
        String retUrl = "http://rest.wordservice.example/Service1.svc/Rest/GetSpecificWords";
        return retUrl;
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar; otherwise the cast
     * or getSupportActionBar fails.
     */
    private void PrepareView()
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Test " + mParam2);
    }

    private void PrepareTitle()
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Test " + mParam2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the fragment is built with the bare constructor there are no arguments, and every
        // parameter field stays null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mIdDistrict = getArguments().getString(ARG_IDDISTRICT);
            mIdLevel = getArguments().getString(ARG_IDLEVEL);
            mLevelName = getArguments().getString(ARG_LEVELNAME);
        }
        // Without this call onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the menu the host has already filled, so the menu must hold at
        // least one item.
        menu.getItem(0).setVisible(false);
    }

    /**
     * Posts {"ExamNumber": mParam1} as the JSON body and shows a cancelable progress dialog until
     * a response or an error arrives.
     */
    private void sendJsonRequest()
    {
        HashMap<String, String> ExamDetail = new HashMap<>();
        ExamDetail.put("ExamNumber", this.mParam1);
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Ekran hazırlanırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.POST, getRequestUrl(), new JSONObject(ExamDetail), new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        // Parse, then build, then dismiss. An empty or unparsable reply leaves
                        // queList empty, so prepareTest builds zero questions and goes back to the
                        // test list.
                        queList = parseJSONResponse(response);
                        prepareTest();
                        nDialog.dismiss();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On failure the progress dialog is closed, an explanation dialog is shown
                        // through the fragment manager, and the fragment is replaced by the test
                        // list.
                        nDialog.dismiss();
                        FragmentManager fm = getFragmentManager();
                        UnderstandDialogWithoutLayoutFragment newFragment = UnderstandDialogWithoutLayoutFragment.newInstance("İletişim Hatası", "Sunucumuzdan test sorularını alamadığımız için sizi Test Listesi'ne yönlendirmeye çalıştık");
                        newFragment.show(fm, "İletişim Hatası");
                        GoToExamList();
                    }
                });

        // A 60-second timeout with zero retries gives a slow server exactly one attempt. With no
        // retries, the backoff multiplier has no effect.
        int socketTimeout = 60000;//after 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }

    private void GoToExamList()
    {
        // Plays the back sound, then replaces the container with the test list for the same level
        // and district, sliding in from the left.
        HelperMethods.PlayBack(mediaPlayer);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        ActualTestList ct = ActualTestList.newInstance(this.mIdLevel, this.mLevelName, this.mIdDistrict);
        ft.replace(R.id.container, ct);
        ft.commit();
    }

    /**
     * Maps each array element to a Wordy, and any field that is missing or JSON null becomes "NA".
     * For example, {"IdWordy":"7","StWord":null} gives id "7" and word "NA". A JSONException ends
     * the loop, and the rows parsed so far are still returned.
     */
    private ArrayList<Wordy> parseJSONResponse(JSONArray response)
    {
        ArrayList<Wordy> listTest = new ArrayList<>();
        if (response == null || response.length() == 0)
        {
            return listTest;
        }
        try
        {
            for (int i = 0; i < response.length(); i++)
            {
                String idWordy = "NA", idWordTest = "NA", inOrderKey = "NA", stWord = "NA", stWordAnswer = "NA";

                JSONObject currentRecord = response.getJSONObject(i);
                if (currentRecord.has("IdWordy") && !currentRecord.isNull("IdWordy"))
                {
                    idWordy = currentRecord.getString("IdWordy");
                }
                if (currentRecord.has("IdWordTest") && !currentRecord.isNull("IdWordTest"))
                {
                    idWordTest = currentRecord.getString("IdWordTest");
                }
                if (currentRecord.has("InOrderKey") && !currentRecord.isNull("InOrderKey"))
                {
                    inOrderKey = currentRecord.getString("InOrderKey");
                }
                if (currentRecord.has("StWord") && !currentRecord.isNull("StWord"))
                {
                    stWord = currentRecord.getString("StWord");
                }
                if (currentRecord.has("StWordAnswer") && !currentRecord.isNull("StWordAnswer"))
                {
                    stWordAnswer = currentRecord.getString("StWordAnswer");
                }

                Wordy word = new Wordy();
                word.setIdWordy(idWordy);
                word.setIdWordTest(idWordTest);
                word.setInOrderKey(inOrderKey);
                word.setStWord(stWord);
                word.setStWordAnswer(stWordAnswer);

                listTest.add(word);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return listTest;
    }

    /**
     * Same parsing scheme for the three-field TestJson rows: missing or null fields become "NA",
     * and parsing stops at the first JSONException.
     */
    private ArrayList<TestJson> parseTestJSONResponse(JSONArray response)
    {
        ArrayList<TestJson> listTest = new ArrayList<>();
        if (response == null || response.length() == 0)
        {
            return listTest;
        }
        try
        {
            for (int i = 0; i < response.length(); i++)
            {
                String testWordNumber = "NA", testWordLiteral = "NA", testWordAnswer = "NA";

                JSONObject currentRecord = response.getJSONObject(i);
                if (currentRecord.has("WordNumber") && !currentRecord.isNull("WordNumber"))
                {
                    testWordNumber = currentRecord.getString("WordNumber");
                }
                if (currentRecord.has("WordLiteral") && !currentRecord.isNull("WordLiteral"))
                {
                    testWordLiteral = currentRecord.getString("WordLiteral");
                }
                if (currentRecord.has("WordAnswer") && !currentRecord.isNull("WordAnswer"))
                {
                    testWordAnswer = currentRecord.getString("WordAnswer");
                }

                TestJson testRow = new TestJson();
                testRow.setWordNumber(testWordNumber);
                testRow.setWordLiteral(testWordLiteral);
                testRow.setWordAnswer(testWordAnswer);

                listTest.add(testRow);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return listTest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_actual_exam_main, container, false);

        // The four option rows start fully transparent and fade in over 1.5, 2, 2.5 and 3 seconds,
        // so they appear one after another from top to bottom.
        LinearLayout linLay1 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_1);
        LinearLayout linLay2 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_2);
        LinearLayout linLay3 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_3);
        LinearLayout linLay4 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_4);

        linLay1.setAlpha(0.0f);
        linLay2.setAlpha(0.0f);
        linLay3.setAlpha(0.0f);
        linLay4.setAlpha(0.0f);

        linLay1.animate().setDuration(1500).alpha(1f);
        linLay2.animate().setDuration(2000).alpha(1f);
        linLay3.animate().setDuration(2500).alpha(1f);
        linLay4.animate().setDuration(3000).alpha(1f);
        // Preferences are read before any answer can be given, so isWrongBoxShow already reflects
        // the saved choice. The back-key handler is installed on the root view.
        ManageSharedPreferences();
        ManageBackButton(view);
        // Created before any load path runs, because GoToExamList (taken on a load error or an
        // empty test) passes it to HelperMethods.
        mediaPlayer = new MediaPlayer();

        // HelperMethods sets up the voice and speaker toggles on this view. Taps on their frames
        // below switch them through the same helpers.
        HelperMethods.ManageVoices(view);
        HelperMethods.ManageSpeaker(view);
        FrameLayout frm = (FrameLayout) view.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HelperMethods.ImageToggle(view);
            }
        });

        FrameLayout frmSpeaker = (FrameLayout) view.findViewById(R.id.speaker_on_off);
        frmSpeaker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HelperMethods.SpeakerToggle(view);
            }
        });


        //Admob region
        final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
        // The ad container is made visible only after an ad has loaded. The listener is always
        // set, but an ad is requested only in the free branches further down.
        final AdView mAdView;
        mAdView = (AdView) view.findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        // frm_next advances to the next question after a wrong answer. frm_next1 opens the exit
        // confirmation.
        FrameLayout frmNext = (FrameLayout) view.findViewById(R.id.frm_next);
        frmNext.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                nextAction();
            }
        });

        FrameLayout frmNext1 = (FrameLayout) view.findViewById(R.id.frm_next1);
        frmNext1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                returnToExams();
            }
        });

        // Tapping the word text, the speak frame or the word layout each reads the current word
        // once.
        TextView txtQues = (TextView) view.findViewById(R.id.listText);
        txtQues.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SpeakForOnce();
            }
        });

        FrameLayout frmSpeak = (FrameLayout) view.findViewById(R.id.activation_layout1);
        frmSpeak.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SpeakForOnce();
            }
        });

        LinearLayout layWord = (LinearLayout) view.findViewById(R.id.mainLayoutWord);
        layWord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SpeakForOnce();
            }
        });

        // Three loading paths. Paid users load from the database. Free users with no usage record
        // load from the network with ads. Free users with a record go through PrepareForFreeUsage.
        if(HelperMethods.isAppPaid())
        {
            PrepareForPaid();
        }
        else
        {
            // getIsExist of 0 on the "WholeSale" usage record selects the online free mode. It
            // loads a banner, fetches the questions, and asks the activity for an interstitial.
            FreeUsage usage = HelperMethods.getFreeUsageData(((AppContentActivity)getActivity()).dbProcessAdapter, "WholeSale");
            if(usage.getIsExist()==0)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                PrepareForFree();
                ((AppContentActivity)getActivity()).requestNewInterstitial();
            }
            else
            {
                PrepareForFreeUsage(usage);
            }
        }

        return view;
    }

    /**
     * Shows the banner and requests an interstitial only when getIsPaid is 0. Either way, the
     * questions then come from the local database.
     */
    private void PrepareForFreeUsage(FreeUsage usage)
    {
        if(usage.getIsPaid()==0)
        {
            final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
            final AdView mAdView;
            mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            ((AppContentActivity) getActivity()).requestNewInterstitial();
        }
        PrepareForPaid();
    }

    /**
     * When there is no network, a dialog offers two buttons. The first ends the process through
     * System.exit. The second calls this method again, which shows the dialog again while the
     * device is still offline.
     */
    private void PrepareForFree()
    {
        if(!HelperMethods.isNetworkAvailable(getActivity()))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("İnternet Bağlantı Hatası");
            builder.setMessage("Uygulamanın ücretsiz versiyonunda testler online çözülebilmektedir. Bu yüzden cihazınızın internete bağlı olması gerekmektedir.");
            builder.setPositiveButton("KAPAT", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    System.exit(0);
                }
            });
            builder.setNegativeButton("TEKRAR DENE", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PrepareForFree();
                }
            });
            builder.show();
        }
        else
        {
            // The request queue must be set here, before sendJsonRequest adds the request to it.
            volleySingleton = VolleySingleton.getInstance();
            requestQueue = volleySingleton.getRequestQueue();

            sendJsonRequest();
        }
    }

    /**
     * Loads the rows for exam mParam1 from the activity's adapter and builds the test
     * synchronously, with no progress dialog.
     */
    private void PrepareForPaid()
    {
        queList = ((AppContentActivity)getActivity()).dbProcessAdapter.GetExamData(this.mParam1);

        prepareTest();
    }

    /**
     * WRONG_SHOW is consulted only when the "pref" key exists, and any non-empty value hides the
     * wrong-answer dialog. AddToPreferencesForWrongBox writes both keys for this reason.
     */
    private void ManageSharedPreferences()
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);
        String showWrongBox = "";
        if (restoredText != null)
        {
            showWrongBox = prefs.getString("WRONG_SHOW", "");
        }
        if (!showWrongBox.isEmpty())
        {
            this.isWrongBoxShow = false;
        }
    }

    /**
     * Builds the question queue. Say queList holds ids a, b, c, d with answers A, B, C, D, and the
     * ids shuffle to c, a, d, b. Each id is then looked up, given three distractors from the
     * answer pool plus its own answer, and those four are shuffled. For c that might give options
     * D, C, A, B.
     */
    private void prepareTest()
    {
        randomizedExam = new String[queList.size()];
        randomizedExamAnswers = new String[queList.size()];
        for (int i = 0; i < randomizedExam.length; i++)
        {
            randomizedExam[i] = queList.get(i).getIdWordy();
            randomizedExamAnswers[i] = queList.get(i).getStWordAnswer();
        }
        // Arrays.asList is backed by the array, so the shuffle reorders randomizedExam in place.
        // randomizedExamAnswers keeps the original order.
        Collections.shuffle(Arrays.asList(randomizedExam));

        for (int i = 0; i < randomizedExam.length; i++)
        {
            Wordy row = getSpecificQue(randomizedExam[i]);
            // An id that is not found is skipped, so the number of built questions can be smaller
            // than queList.size().
            if (row != null)
            {
                TestInTime testObj = new TestInTime();
                testObj.setWordAnswer(row.getStWordAnswer());
                testObj.setWordLiteral(row.getStWord());
                testObj.setWordNumber(row.getIdWordy());
                testObj.setIdWordy(row.getIdWordy());
                testObj.setIdWordTest(row.getIdWordTest());
                testObj.setInOrderKey(row.getInOrderKey());

                // The loop below reads exactly four entries: the three distractors first, then the
                // correct answer appended after them. The shuffle then places the correct answer
                // in a random slot.
                String[] answers = new String[4];
                ArrayList<String> randomedAnswers = getRandomAnswer(testObj.getWordAnswer());
                randomedAnswers.add(row.getStWordAnswer());
                for (int j = 0; j < 4; j++)
                {
                    answers[j] = randomedAnswers.get(j);
                }
                Collections.shuffle(Arrays.asList(answers));
                testObj.setRandomizedWordAnswers(answers);
                mainExam.add(testObj);
            }
        }
        queCount = mainExam.size();
        // With no questions, prepareInterface would index into an empty queue, so the fragment
        // goes back to the test list instead.
        if (queCount == 0)
        {
            GoToExamList();
            return;
        }
        prepareInterface();
    }

    /**
     * Pre-Lollipop speak takes a HashMap with a fixed utterance id. QUEUE_FLUSH stops any speech
     * still in progress. The engine is owned by the host activity.
     */
    private void ttsUnder20(String text)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        ((AppContentActivity) getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text)
    {
        // The utterance id comes from this fragment's hash code, so every utterance from one
        // fragment carries the same id.
        String utteranceId = this.hashCode() + "";
        ((AppContentActivity) getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }


    /**
     * Requires a non-empty mainExam. The order is: reset the option visuals, reset the
     * per-question state, read aloud if enabled, show the auto-read notice if needed, then fill in
     * the texts.
     */
    private void prepareInterface()
    {
        truncateAnswers();
        manageLogics();
        SpeakForAll();
        HandlerAutoRead();

        TestInTime current = mainExam.get(0);
        TextView tView = (TextView) view.findViewById(R.id.listText);
        tView.setText(current.getWordLiteral());

        String[] rA = current.getRandomizedWordAnswers();
        // Slots 1 to 4 map to the views listText_i and frm_bg_i, found by building the name and
        // looking up its id, and to entry i-1 of the shuffled answers.
        for (int i = 1; i < 5; i++)
        {
            int resIdx = MyApplication.getAppContext().getResources().getIdentifier("listText_" + i, "id", MyApplication.getAppContext().getPackageName());
            TextView ansx = (TextView) view.findViewById(resIdx);
            ansx.setText(rA[i - 1]);

            final int frmResIdx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());


            final FrameLayout layOption = (FrameLayout) view.findViewById(frmResIdx);
            if (isFirstTimeListener)
            {
                layOption.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        OnClickManager(v);
                    }
                });
            }
        }

        TextView queView = (TextView) view.findViewById(R.id.txtMapx);
        // Progress number of the current question. With 10 questions and 10 queued it shows 1/10.
        // After three are removed, 7 remain and it shows 4/10.
        int counti = queCount - mainExam.size() + 1;
        queView.setText(mLevelName + " - " + mParam2 + " - " + counti + "/" + queCount);

        if (isFirstTimeListener)
        {
            isFirstTimeListener = false;
        }

    }

    /**
     * Linear scan of queList. It returns the first row whose id matches wordNumber under the ==
     * operator, or null when none does.
     */
    private Wordy getSpecificQue(String wordNumber)
    {
        Wordy row = null;
        for (int i = 0; i < queList.size(); i++)
        {
            if (queList.get(i).getIdWordy() == wordNumber)
            {
                row = queList.get(i);
                break;
            }
        }
        return row;
    }

    /**
     * Picks three distinct wrong options from the test's own answers. For the pool A, B, C, D and
     * filter B, the others are {A, C, D}. Random draws skip B and repeats until three are kept,
     * such as C, A, D. For the pool A, A, B, C and filter A, only {B, C} are left, fewer than
     * three, so external answers are used instead. Having at least three distinct others ensures
     * the loop can finish.
     */
    private ArrayList<String> getRandomAnswer(String filter)
    {
        String randS = filter;
        ArrayList<String> answersBounce = new ArrayList<>();
        HashSet<String> others = new HashSet<>(Arrays.asList(randomizedExamAnswers));
        others.remove(randS);
        // Too few other answers in the test to draw from, use external ones
        if (others.size() < 3)
        {
            return HelperMethods.getRandomedExternalAnswer(3);
        }
        while (answersBounce.size() < 3)
        {
            int idx = randomizer.nextInt(randomizedExamAnswers.length);
            String referee = randomizedExamAnswers[idx];
            // An option equal to the correct text is never drawn here, so within the test's own
            // pool only the correct slot matches the answer.
            if (!randS.equals(referee))
            {
                boolean isExist = false;
                for (int j = 0; j < answersBounce.size(); j++)
                {

                    if (answersBounce.get(j).equals(referee))
                    {
                        isExist = true;
                    }
                }
                if (!isExist)
                {
                    answersBounce.add(referee);
                }
            }
        }
        return answersBounce;
    }

    /**
     * Sets clickability of all four option frames at once. They are looked up through the activity
     * rather than the fragment's root view.
     */
    private void ChangeRipple(boolean direction)
    {
        for (int i = 1; i < 5; i++)
        {
            int resIdx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());
            FrameLayout layOption = (FrameLayout) getActivity().findViewById(resIdx);
            layOption.setClickable(direction);
        }
    }

    /**
     * Grades a tap on an option frame. Only the first tap per question counts, because flag blocks
     * the rest until manageLogics clears it.
     */
    public void OnClickManager(View v)
    {

        if (flag == false)
        {
            // truncateAnswers clears leftover overlays and makes every option clickable, and
            // ChangeRipple then makes them all unclickable. This order blocks a second tap during
            // the feedback.
            truncateAnswers();
            ChangeRipple(false);
            final FrameLayout frm = (FrameLayout) v;
            String optionIndexName = getResources().getResourceName(frm.getId());
            // The slot number is the last character of the resource name, so "…/frm_bg_3" gives 3.
            // This works only for single-digit ids such as 1 to 4.
            int index = Integer.parseInt(optionIndexName.substring(optionIndexName.length() - 1, optionIndexName.length()));

            int choosedIndex = MyApplication.getAppContext().getResources().getIdentifier("listText_" + index, "id", MyApplication.getAppContext().getPackageName());
            TextView choosedText = (TextView) getActivity().findViewById(choosedIndex);

            String rightAnswer = mainExam.get(0).getWordAnswer();
            String choosed = choosedText.getText().toString();
            // The check compares the displayed text with the answer, so any option whose text
            // equals the answer counts as correct.
            if (!choosed.equals(rightAnswer))
            {
                HelperMethods.PlayWrong(mediaPlayer);

                final LinearLayout nextButton = (LinearLayout) getActivity().findViewById(R.id.mainLayoutOption_5);
                // After a wrong answer there is no automatic advance. This next button stays
                // visible until nextAction hides it.
                nextButton.setVisibility(View.VISIBLE);

                for (int i = 1; i < 5; i++)
                {
                    int resIdx = MyApplication.getAppContext().getResources().getIdentifier("listText_" + i, "id", MyApplication.getAppContext().getPackageName());
                    TextView ansx = (TextView) getActivity().findViewById(resIdx);
                    String ansxText = ansx.getText().toString();
                    // Marks the slot holding the correct text so the user can see it. The search
                    // stops at the first match.
                    if (ansxText.equals(rightAnswer))
                    {
                        int imageIndex = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + i, "id", MyApplication.getAppContext().getPackageName());
                        ImageView choosedImage = (ImageView) getActivity().findViewById(imageIndex);
                        choosedImage.setImageResource(R.drawable.rightchoosing);
                        break;
                    }
                }

                frm.setClickable(false);

                int wrongLayoutIndex = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_false_" + index, "id", MyApplication.getAppContext().getPackageName());
                final LinearLayout wrong = (LinearLayout) getActivity().findViewById(wrongLayoutIndex);

                // The tapped option is hidden and its wrong overlay is shown for 200 ms. Then the
                // overlay goes away and the option fades back in over 500 ms.
                frm.setAlpha(0.0f);
                wrong.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        wrong.setVisibility(View.GONE);
                        frm.animate().setDuration(500).alpha(1f);
                    }
                }, 200);

                HandleWrongAnswer();

                flag = true;
                isSelected = true;
            }
            else
            {
                HelperMethods.PlayCorrect(mediaPlayer);
                // Setting isCorrect keeps nextAction from recording this word as a miss.
                isCorrect = true;


                int correctLayoutIndex = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_true_" + index, "id", MyApplication.getAppContext().getPackageName());
                final LinearLayout correct = (LinearLayout) getActivity().findViewById(correctLayoutIndex);


                int imageIndex = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + index, "id", MyApplication.getAppContext().getPackageName());
                ImageView choosedImage = (ImageView) getActivity().findViewById(imageIndex);
                choosedImage.setImageResource(R.drawable.rightchoosing);

                flag = true;
                isSelected = true;

                frm.setAlpha(0.0f);
                correct.setVisibility(View.VISIBLE);
                // The correct overlay stays for 500 ms, then the option fades back and the test
                // advances on its own.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        correct.setVisibility(View.GONE);
                        frm.animate().setDuration(200).alpha(1f);

                        nextAction();
                    }
                }, 500);
            }
        }
    }

    /**
     * Shows the auto-read notice whenever the helper reports it has not been acknowledged. Only
     * the dialog's button records the acknowledgement through DisableSpeakerBox.
     */
    private void HandlerAutoRead()
    {
        if (!HelperMethods.isSpeakerBoxShowed())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Otomatik Okuma!");
            builder.setMessage("Şu an otomatik okuma aktiftir. Kapatmak için sol üstteki \"Balon Kutusu\" na dokunmanız yeterlidir.");
            builder.setPositiveButton("ANLADIM", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    HelperMethods.DisableSpeakerBox();
                }
            });
            builder.show();
        }
    }

    /**
     * The first button only closes the dialog. The second stores the choice so the dialog is not
     * shown again.
     */
    private void HandleWrongAnswer()
    {
        if (this.isWrongBoxShow)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Yanlış Cevap!");
            builder.setMessage("Verdiğiniz cevap yanlıştır. Doğru cevap yeşil kutucuk içine alınmıştır.Teste devam etmek için sağ altta duran \"SONRAKİ >>\" butonuna basmalısınız.");
            builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.setNegativeButton("BİR DAHA GÖSTERME", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AddToPreferencesForWrongBox();
                }
            });
            builder.show();
        }
    }

    /**
     * Writes "pref" as well, because ManageSharedPreferences reads WRONG_SHOW only when "pref"
     * exists. apply saves in the background, and the field is cleared right away for the current
     * session.
     */
    private void AddToPreferencesForWrongBox()
    {

        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString("pref", "OK");
        prefEdit.putString("WRONG_SHOW", "NO_SHOW");
        prefEdit.apply();
        this.isWrongBoxShow = false;
    }

    //Truncate ALL
    private void truncateAnswers()
    {
        // Resets each of the four slots: frame visible and clickable, image back to the unselected
        // drawable, and both result overlays hidden.
        for (int i = 1; i < 5; i++)
        {
            int frm_bg_idx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());
            int img_idx = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + i, "id", MyApplication.getAppContext().getPackageName());
            int ln_false_idx = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_false_" + i, "id", MyApplication.getAppContext().getPackageName());
            int ln_true_idx = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_true_" + i, "id", MyApplication.getAppContext().getPackageName());

            FrameLayout frmChoose = (FrameLayout) view.findViewById(frm_bg_idx);
            frmChoose.setVisibility(View.VISIBLE);
            frmChoose.setClickable(true);

            ImageView imageItem = (ImageView) view.findViewById(img_idx);
            imageItem.setImageResource(R.drawable.choosing);


            LinearLayout ln_false = (LinearLayout) view.findViewById(ln_false_idx);
            ln_false.setVisibility(View.GONE);

            LinearLayout ln_true = (LinearLayout) view.findViewById(ln_true_idx);
            ln_true.setVisibility(View.GONE);
        }
    }


    /**
     * Exit confirmation. Confirming records the current word as wrong and opens the test list.
     * Cancelling does nothing.
     */
    private void returnToExams()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Test'ten çıkmak üzeresiniz!");
        builder.setMessage("Teste devam ederseniz, test sonunda, bilemediğiniz kelimeleri e-posta adresinize alabilirsiniz. Çıkmak istiyorsanız TAMAM'a basınız.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AddWordToWrongies();
                GoToExamList();
            }
        });
        builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    private void AddWordToWrongies()
    {
        // Stores the head of the queue, the current question, under this level and district
        // through the helper.
        HelperMethods.ControlAndAddWrongies(((AppContentActivity) getActivity()).dbProcessAdapter, this.mIdLevel, this.mIdDistrict, this.mainExam.get(0));
    }

    private void AddTestToCompleted()
    {
        // Marks exam mParam1 as completed in the local database through the helper.
        HelperMethods.ControlAndAddCompleted(((AppContentActivity) getActivity()).dbProcessAdapter, this.mParam1);
    }

    /**
     * Finishes the current question. For example, with two questions left and a wrong answer, it
     * adds the id once, removes the head, and renders the one remaining question.
     */
    private void nextAction()
    {
        //Play Click Sound
        HelperMethods.PlayClick(mediaPlayer);

        final LinearLayout nextButton = (LinearLayout) getActivity().findViewById(R.id.mainLayoutOption_5);
        nextButton.setVisibility(View.GONE);
        TestInTime current = mainExam.get(0);
        if (isCorrect == false)
        {
            if (isWrongAnswerExist(current.getIdWordy()) == false)
            {
                wrongAnswers.add(current.getIdWordy());
            }
            // Unlike the in-memory list, the database helper is called on every miss, without the
            // repeat check above.
            AddWordToWrongies();
        }

        //test end
        mainExam.remove(0);
        // The activity receives the wrong ids, the test name and the question count before the
        // report fragment replaces this one.
        if (mainExam.size() == 0)
        {
            AddTestToCompleted();
            AppContentActivity mainActivity = (AppContentActivity) getActivity();
            mainActivity.setWrongAnswerForResult(wrongAnswers);
            mainActivity.setTestName(mLevelName + " - " + mParam2);
            mainActivity.setQuestionCount(this.queCount);
            GoToReportPage();
        }
        else
        {
            prepareInterface();
        }
    }

    /**
     * Opens the report fragment with the same five arguments. It slides in from the right, the
     * opposite direction to the test list.
     */
    private void GoToReportPage()
    {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ActualExamReport fer = ActualExamReport.newInstance(this.mParam1, this.mParam2, this.mIdDistrict, this.mIdLevel, this.mLevelName);
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.container, fer);
        ft.commit();
    }

    /**
     * Linear search of wrongAnswers comparing with the == operator. It stops at the first match.
     */
    private boolean isWrongAnswerExist(String wordNumber)
    {
        boolean ret = false;
        for (String s : wrongAnswers)
        {
            if (s == wordNumber)
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Per-question reset. It must run before a tap on the new question is handled, or
     * OnClickManager would still see flag set.
     */
    private void manageLogics()
    {
        flag = false;
        isCorrect = false;
        isSelected = false;
    }

    private void ManageBackButton(View view)
    {
        // The root view has to be focusable and focused to receive key events. Back is handled on
        // key-up by opening the exit confirmation and consuming the event, and other keys are not
        // consumed.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        returnToExams();
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }
}
