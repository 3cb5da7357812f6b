/*
 * Runs a multiple-choice review quiz over the words previously answered wrong for one district,
 * read through the activity's database adapter. onCreateView wires the buttons and loads the rows.
 * prepareTest turns them into a shuffled queue of TestInTime questions with four shuffled choices
 * each, and prepareInterface shows the head of that queue. A tap goes through OnClickManager,
 * which grades the choice by its displayed text. nextAction then either deletes the word's wrong
 * record and drops the question, or moves the question to the back of the queue so it returns
 * later. The flag field lets each question be graded only once, until prepareInterface resets it
 * through manageLogics.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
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

import com.android.volley.RequestQueue;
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
import net.garrerex.almancak.db.Wrongies;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.UrlEndpoints;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.TestInTime;

public class ActualWrongies extends Fragment {
    /**
     * Rows loaded from the database for this district; prepareTest sizes its arrays from this
     * list, and getSpecificQue searches it.
     */
    private ArrayList<Wrongies> queList = new ArrayList<>();
    /**
     * Question queue where index 0 is the question on screen; wrong answers are appended again at
     * the end and right ones are removed from the front.
     */
    private ArrayList<TestInTime> mainExam = new ArrayList<>();
    /**
     * Word ids answered wrong at least once in this session, kept free of repeats by
     * isWrongAnswerExist.
     */
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private Random randomizer = new Random();
    /**
     * Set once an option is graded; while it is true OnClickManager ignores taps, and manageLogics
     * clears it for the next question.
     */
    private boolean flag = false;
    /**
     * Whether the current question was answered right; nextAction reads it to decide between
     * deleting the record and requeueing the question.
     */
    private boolean isCorrect = false;
    private boolean isSelected = false;
    /**
     * Option click listeners are attached only on the first prepareInterface call, because the
     * same views are reused for every question.
     */
    private boolean isFirstTimeListener = true;
    /**
     * Word ids in shuffled order; this fixes the question order for the whole session.
     */
    private String[] randomizedExam;
    /**
     * Right answers of all rows in load order, not shuffled along with randomizedExam; used only
     * as a pool of wrong choices.
     */
    private String[] randomizedExamAnswers;
    private int regular;
    /**
     * Total question count, set after prepareTest; the progress counter derives from it and from
     * the current queue size.
     */
    private int queCount = 1;
    private MediaPlayer mediaPlayer;
    private RequestQueue requestQueue;
    private View view;
    private ProgressDialog nDialog;
    private Handler mHandler = new Handler();
    private VolleySingleton volleySingleton;

    /**
     * Whether the wrong-answer explanation dialog is shown; cleared by saved preferences or by the
     * dialog's don't-show-again button.
     */
    private boolean isWrongBoxShow = true;
    private boolean isFreeToSpeech = true;

    /**
     * Picks the TextToSpeech call that matches the device API level; both calls use QUEUE_FLUSH,
     * so any speech still pending is dropped.
     */
    private void SpeakOnce(String text) {
        if (Build.VERSION.SDK_INT >= 21) { ttsGreater21(text);} else { ttsUnder20(text); }
    }

    /**
     * Reads out the word of the question on screen and keeps it in speechWord.
     */
    private void SpeakForOnce() {
        TestInTime currentNew = mainExam.get(0);
        speechWord = currentNew.getWordLiteral();
        SpeakOnce(speechWord);
    }

    public ActualWrongies() {
        // Required empty public constructor
    }

    private String mIdDistrict;
    private String mLevelName;
    private String mDistrictName;
    private static final String ARG_IDDISTRICT = "idDistrict";
    private static final String ARG_LEVELNAME = "levelName";
    private static final String ARG_DISTRICTNAME = "districtName";

    /**
     * Fragment factory: the arguments go in a Bundle so they survive fragment recreation, and
     * onCreate reads them back.
     */
    public static ActualWrongies newInstance(String idDistrict, String levelName, String districtName) {
        ActualWrongies fragment = new ActualWrongies();
        Bundle args = new Bundle();
        args.putString(ARG_IDDISTRICT, idDistrict);
        args.putString(ARG_LEVELNAME, levelName);
        args.putString(ARG_DISTRICTNAME, districtName);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getRequestUrl(String testNumber){
        return UrlEndpoints.getUrlTestMain(testNumber);
    }

    public static String getRequestUrl() {
        return "http://rest.garrerex.net/Service1.svc/Rest/GetSpecificWords";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null; prepareInterface later cuts mLevelName at
        // its first space.
        if (getArguments() != null) {
            mIdDistrict = getArguments().getString(ARG_IDDISTRICT);
            mLevelName = getArguments().getString(ARG_LEVELNAME);
            mDistrictName = getArguments().getString(ARG_DISTRICTNAME);
        }

        // Needed so that onCreateOptionsMenu is called.
        setHasOptionsMenu(true);

        // The loading dialog is shown here and dismissed in GetWrongiesForGood once the questions
        // are built.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
    }

    /**
     * Hides the first item of the menu while the quiz is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.getItem(0).setVisible(false);
    }

    /**
     * Leaves the quiz by replacing the container with the category list for the same district,
     * sliding in from the left. Used by the back key, the second bottom button and the final
     * congratulations dialog.
     */
    private void GoToDistrictList() {
        HelperMethods.PlayBack(mediaPlayer);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ActualCategoriesOfTest cot = ActualCategoriesOfTest.newInstance(mIdDistrict, mDistrictName);
        ft.replace(R.id.container, cot);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_actual_wrongies, container, false);

        LinearLayout linLay1 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_1);
        LinearLayout linLay2 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_2);
        LinearLayout linLay3 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_3);
        LinearLayout linLay4 = (LinearLayout) view.findViewById(R.id.mainLayoutOption_4);
        // Options start transparent and fade in one after another, 500 ms apart, from 1.5 s up to
        // 3 s.
        linLay1.setAlpha(0f);
        linLay2.setAlpha(0f);
        linLay3.setAlpha(0f);
        linLay4.setAlpha(0f);
        linLay1.animate().setDuration(1500).alpha(1f);
        linLay2.animate().setDuration(2000).alpha(1f);
        linLay3.animate().setDuration(2500).alpha(1f);
        linLay4.animate().setDuration(3000).alpha(1f);


        // Must run before any answer is graded, so that isWrongBoxShow already reflects the saved
        // choice.
        ManageSharedPreferences();
        ManageBackButton(view);


        mediaPlayer = new MediaPlayer();

        HelperMethods.ManageVoices(view);
        HelperMethods.ManageSpeaker(view);

        FrameLayout frm = (FrameLayout) view.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(view);
            }
        });

        FrameLayout frmSpeaker = (FrameLayout) view.findViewById(R.id.speaker_on_off);
        frmSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.SpeakerToggle(view);
            }
        });

        FrameLayout frmNext = (FrameLayout) view.findViewById(R.id.frm_next);
        // Advancing by hand goes through nextAction; after a wrong answer isCorrect is still false
        // there, so the question is requeued.
        frmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        FrameLayout frmNext1 = (FrameLayout) view.findViewById(R.id.frm_next1);
        frmNext1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToDistrictList();
            }
        });


        // The question text, its speaker frame and the word area all read the current word aloud
        // on a tap.
        TextView txtQues = (TextView) view.findViewById(R.id.listText);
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

        LinearLayout layWord = (LinearLayout) view.findViewById(R.id.mainLayoutWord);
        layWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });


        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // Paid installs hide the banner; other installs load a banner and ask the activity for a
        // new interstitial.
        if (HelperMethods.isAppPaid()) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            ((AppContentActivity) getActivity()).requestNewInterstitial();
        }

        // Runs after view is assigned, because prepareInterface looks up the question views
        // through that field.
        GetWrongiesForGood();
        return view;
    }

    /**
     * Reads the district's wrong rows through the activity's database adapter, builds and shows
     * the quiz synchronously, then closes the loading dialog.
     */
    private void GetWrongiesForGood() {
        queList = ((AppContentActivity) getActivity()).dbProcessAdapter.GetWrongiesWithSpecificDistrict(mIdDistrict);
        prepareTest();
        nDialog.dismiss();
    }


    /**
     * The explanation dialog is turned off only when "pref" exists and "WRONG_SHOW" holds a
     * non-empty value, which AddToPreferencesForWrongBox writes.
     */
    private void ManageSharedPreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);
        String showWrongBox = "";

        if (restoredText != null)
            showWrongBox = prefs.getString("WRONG_SHOW", "");
        if (!showWrongBox.isEmpty())
            isWrongBoxShow = false;
    }

    /**
     * Copies ids and right answers out of the rows and shuffles the ids once. Then, for each id,
     * it builds a TestInTime holding the right answer plus three wrong choices in random order.
     */
    private void prepareTest() {
        randomizedExam = new String[queList.size()];
        randomizedExamAnswers = new String[queList.size()];

        int i;
        for (i = 0; i < randomizedExam.length; i++) {
            randomizedExam[i] = queList.get(i).getIdWordy();
            randomizedExamAnswers[i] = queList.get(i).getStWordAnswer();
        }

        //Bir kere shuffle yapıyoruz. Daha sonra kaç soru gelirse gelsin bu soru listesine göre başlıyoruz.
        Collections.shuffle(Arrays.asList(randomizedExam));

        // Walks the ids in shuffled order, so mainExam takes that order; an id with no matching
        // row is skipped.
        for (i = 0; i < randomizedExam.length; i++) {

            Wrongies row = getSpecificQue(randomizedExam[i]);

            if (row != null) {
                TestInTime testObj = new TestInTime();
                testObj.setWordAnswer(row.getStWordAnswer());
                testObj.setWordLiteral(row.getStWord());
                testObj.setWordNumber(row.getIdWordy());
                testObj.setIdWordy(row.getIdWordy());
                testObj.setIdWordTest(row.getIdWordTest());
                testObj.setInOrderKey(row.getInOrderKey());
                testObj.setIdWrongy(row.getIdWrongies());

                String[] answers = new String[4];

                ArrayList<String> randomedAnswers;

                // With more than three questions, wrong choices come from the other rows' answers;
                // with three or fewer, three external answers are used. For example, three rows
                // give only two other answers, too few for three distinct wrong choices.
                if (randomizedExam.length > 3)
                    randomedAnswers = getRandomAnswer(testObj.getWordAnswer());
                else
                    randomedAnswers = HelperMethods.getRandomedExternalAnswer(3);



                // The right answer goes in last, making four items; the array is then shuffled so
                // the right answer's position varies.
                randomedAnswers.add(row.getStWordAnswer());

                for (int j = 0; j < 4; j++)
                    answers[j] = randomedAnswers.get(j);

                Collections.shuffle(Arrays.asList(answers));
                testObj.setRandomizedWordAnswers(answers);
                mainExam.add(testObj);
            }
        }
        // The total is taken once here, so requeued questions never raise it.
        queCount = mainExam.size();
        prepareInterface();
    }

    /**
     * Deletes this word's record from the wrong-words table once it has been answered right.
     */
    private void RemoveRightAnswerFromWrongies(int idWrongy) {
        HelperMethods.RemoveWrongyFromTable(((AppContentActivity) getActivity()).dbProcessAdapter, idWrongy);
    }

    /**
     * Before API 21, speak takes the utterance id inside a parameter map.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        ((AppContentActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        String utteranceId=this.hashCode() + "";
        ((AppContentActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    private String speechWord = "";

    /**
     * Auto-reads the new word only when the speaker setting allows it; a tap on the word reads it
     * through SpeakForOnce regardless.
     */
    private void SpeakForAll() {
        if (HelperMethods.isSpeakerFreeToSpeech()) {
            SpeakForOnce();
        }
    }

    /**
     * Shows the auto-read notice each time a question is displayed while isSpeakerBoxShowed is
     * false; its button calls DisableSpeakerBox.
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
     * Redraws the screen for mainExam.get(0): it speaks, resets the option visuals and grading
     * flags, fills in the question and four choices, and updates the counter. Called for the first
     * question and after each nextAction.
     */
    private void prepareInterface() {
        SpeakForAll();
        HandlerAutoRead();

        truncateAnswers();
        manageLogics();

        TestInTime current = mainExam.get(0);
        TextView tView = (TextView) view.findViewById(R.id.listText);
        tView.setText(current.getWordLiteral());

        String[] rA = current.getRandomizedWordAnswers();
        // Choices map by their 1-based suffix to listText_1..4 and frm_bg_1..4, found by name; rA
        // holds the four entries built in prepareTest.
        for (int i = 1; i < 5; i++) {

            int resIdx = MyApplication.getAppContext().getResources().getIdentifier("listText_" + i, "id", MyApplication.getAppContext().getPackageName());
            TextView ansx = (TextView) view.findViewById(resIdx);
            ansx.setText(rA[i - 1]);

            int frmResIdx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());
            FrameLayout layOption = (FrameLayout) view.findViewById(frmResIdx);

            if (isFirstTimeListener)
                layOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickManager(v);
                    }
                });
        }


        TextView queView = (TextView) view.findViewById(R.id.txtMapx);
        // Equals the count of questions answered right plus one: with queCount 5 and 3 questions
        // left it shows 3/5. A requeued wrong answer keeps the queue size, so the number stays the
        // same.
        int counti = ((queCount - mainExam.size()) + 1);
        // The prefix is the level name up to its first space.
        queView.setText(mLevelName.substring(0, mLevelName.indexOf(' ')) + " - Yanlışlar - " + counti + "/" + queCount);

        if (isFirstTimeListener)
            isFirstTimeListener = false;
    }

    /**
     * Linear search comparing the id strings by reference; returns the first match, or null.
     */
    private Wrongies getSpecificQue(String wordNumber) {
        Wrongies row = null;

        for (int i = 0; i < queList.size(); i++) {
            if (queList.get(i).getIdWordy() == wordNumber) {
                row = queList.get(i);
                break;
            }
        }
        return row;
    }

    /**
     * Picks three distinct wrong choices at random from the answer pool, excluding the right
     * answer. The set check first makes sure at least three distinct other values exist so the
     * loop can finish. For example, the pool A,B,B,C,A with right answer A leaves {B,C}, so
     * external answers are used.
     */
    private ArrayList<String> getRandomAnswer(String filter) {
        String referee;
        int idx;
        String randS;
        randS = filter;

        ArrayList<String> answersBounce = new ArrayList<String>();
        HashSet<String> others = new HashSet<String>(Arrays.asList(randomizedExamAnswers));
        others.remove(randS);
        // Too few other answers to draw wrong choices from, use external ones
        if (others.size() < 3)
            return HelperMethods.getRandomedExternalAnswer(3);
        // Keeps drawing until three distinct values are collected, rejecting the right answer and
        // any value already taken.
        while (answersBounce.size() < 3) {
            idx = randomizer.nextInt(randomizedExamAnswers.length);
            referee = randomizedExamAnswers[idx];

            if (!randS.equals(referee)) {
                boolean isExist = false;
                for (int j = 0; j < answersBounce.size(); j++)
                    if (answersBounce.get(j).equals(referee))
                        isExist = true;


                if (!isExist)
                    answersBounce.add(referee);
            }
        }

        return answersBounce;
    }

    /**
     * Makes all four options clickable or not; used to lock them while a graded answer is shown.
     */
    private void ChangeRipple(boolean direction) {
        for (int i = 1; i < 5; i++) {
            int resIdx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());
            FrameLayout layOption = (FrameLayout) getActivity().findViewById(resIdx);
            layOption.setClickable(direction);
        }
    }


    /**
     * Grades a tapped option once per question: it locks all options, compares the chosen text
     * with the right answer, then shows the wrong or right overlay. After a wrong answer it waits
     * for the next button; after a right one it advances by itself after 500 ms.
     */
    public void OnClickManager(View v) {
        if (!flag) {
            // truncateAnswers resets the overlays and makes the options clickable again, so the
            // lock from ChangeRipple must come after it.
            truncateAnswers();
            ChangeRipple(false);

            FrameLayout frm = (FrameLayout) v;
            String optionIndexName = getResources().getResourceName(frm.getId());

            // option ids end with their 1-based index digit, e.g. frm_bg_3
            int index = Integer.parseInt(optionIndexName.substring(optionIndexName.length() - 1));

            int choosedIndex = MyApplication.getAppContext().getResources().getIdentifier("listText_" + index,"id", MyApplication.getAppContext().getPackageName());
            TextView choosedText = (TextView) getActivity().findViewById(choosedIndex);

            String rightAnswer = mainExam.get(0).getWordAnswer();
            // Grading compares text, so any option whose text equals the right answer counts as
            // right.
            String choosed = choosedText.getText().toString();



            if (!choosed.equals(rightAnswer)) {
                HelperMethods.PlayWrong(mediaPlayer);

                LinearLayout nextButton = (LinearLayout) getActivity().findViewById(R.id.mainLayoutOption_5);
                nextButton.setVisibility(View.VISIBLE);

                // Marks the first option that holds the right answer, so the user can see it.
                for (int i = 1; i < 5; i++) {
                    int resIdx = MyApplication.getAppContext().getResources().getIdentifier("listText_" + i, "id", MyApplication.getAppContext().getPackageName());
                    TextView ansx = (TextView) getActivity().findViewById(resIdx);

                    String ansxText = ansx.getText().toString();
                    if (ansxText.equals(rightAnswer)) {
                        int imageIndex = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + i,"id", MyApplication.getAppContext().getPackageName());
                        ImageView choosedImage = (ImageView) getActivity().findViewById(imageIndex);
                        choosedImage.setImageResource(R.drawable.rightchoosing);
                        break;
                    }
                }


                frm.setClickable(false);

                int wrongLayoutIndex = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_false_" + index, "id", MyApplication.getAppContext().getPackageName());
                final LinearLayout wrong = (LinearLayout) getActivity().findViewById(wrongLayoutIndex);

                // The tapped option is hidden under the wrong overlay for 200 ms, then fades back
                // in over 500 ms.
                frm.setAlpha(0f);
                wrong.setVisibility(View.VISIBLE);

                final FrameLayout finalFrm1 = frm;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        wrong.setVisibility(View.GONE);
                        finalFrm1.animate().setDuration(500).alpha(1f);
                    }
                }, 200);


                HandleWrongAnswer();


                // flag stays true until the next prepareInterface, so further taps are ignored and
                // only the next button moves on.
                flag = true;
                isSelected = true;
                return;
            }

            HelperMethods.PlayCorrect(mediaPlayer);

            isCorrect = true;


            int correctLayoutIndex = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_true_" + index, "id", MyApplication.getAppContext().getPackageName());
            final LinearLayout correct = (LinearLayout) getActivity().findViewById(correctLayoutIndex);


            int imageIndex = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + index, "id", MyApplication.getAppContext().getPackageName());
            ImageView choosedImage = (ImageView) getActivity().findViewById(imageIndex);
            choosedImage.setImageResource(R.drawable.rightchoosing);

            flag = true;
            isSelected = true;

            final FrameLayout finalFrm = frm;
            frm.setAlpha(0f);
            correct.setVisibility(View.VISIBLE);


            // After 500 ms the overlay is hidden and nextAction runs with isCorrect true, which
            // removes the question.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    correct.setVisibility(View.GONE);
                    finalFrm.animate().setDuration(200).alpha(1f);
                    nextAction();
                }
            }, 500);
        }
    }

    /**
     * Explains the wrong answer unless this was switched off; the negative button stores that
     * choice.
     */
    private void HandleWrongAnswer() {
        if (isWrongBoxShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Yanlış Cevap!");
            builder.setMessage("Verdiğiniz cevap yanlıştır. Doğru cevap yeşil kutucuk içine alınmıştır.Teste devam etmek için sağ altta duran \"SONRAKİ >>\" butonuna basmalısınız.");

            builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.setNegativeButton("BİR DAHA GÖSTERME", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AddToPreferencesForWrongBox();
                }
            });
            builder.show();
        }
    }

    /**
     * Writes both keys that ManageSharedPreferences reads, so the dialog stays off in later
     * sessions, and turns it off for this one.
     */
    private void AddToPreferencesForWrongBox() {
        SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE).edit();
        prefEdit.putString("pref", "OK");
        prefEdit.putString("WRONG_SHOW", "NO_SHOW");
        prefEdit.apply();

        isWrongBoxShow = false;
    }

    /**
     * Restores all four options to their unanswered look: visible, clickable, neutral image, and
     * both overlays hidden.
     */
    private void truncateAnswers() {
        for (int i = 1; i < 5; i++) {
            int frm_bg_idx = MyApplication.getAppContext().getResources().getIdentifier("frm_bg_" + i, "id", MyApplication.getAppContext().getPackageName());
            int img_idx = MyApplication.getAppContext().getResources().getIdentifier("item_image_" + i, "id", MyApplication.getAppContext().getPackageName());
            int ln_false_idx = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_false_" + i, "id", MyApplication.getAppContext().getPackageName());
            int ln_true_idx = MyApplication.getAppContext().getResources().getIdentifier("mainLayoutOption_true_" + i, "id", MyApplication.getAppContext().getPackageName());

            FrameLayout frmChoose = (FrameLayout) view.findViewById(frm_bg_idx);
            frmChoose.setVisibility(View.VISIBLE);
            frmChoose.setClickable(true);

            ImageView img = (ImageView) view.findViewById(img_idx);
            img.setImageResource(R.drawable.choosing);

            LinearLayout ln_false = (LinearLayout) view.findViewById(ln_false_idx);
            ln_false.setVisibility(View.GONE);

            LinearLayout ln_true = (LinearLayout) view.findViewById(ln_true_idx);
            ln_true.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the queue. A wrong question is noted in wrongAnswers and appended before the front
     * is removed, so it comes back after the others: [A,B,C] with A wrong becomes [B,C,A]. A right
     * question has its record deleted and is dropped. If it was the last one, the congratulations
     * dialog is shown instead and the queue is left unchanged.
     */
    private void nextAction() {
        HelperMethods.PlayClick(mediaPlayer);
        LinearLayout nextButton = (LinearLayout) getActivity().findViewById(R.id.mainLayoutOption_5);
        nextButton.setVisibility(View.GONE);

        TestInTime current = mainExam.get(0);

        if (!isCorrect) {
            if (!isWrongAnswerExist(current.getIdWordy()))
                wrongAnswers.add(current.getIdWordy());
            mainExam.add(current);
        } else {
            RemoveRightAnswerFromWrongies(current.getIdWrongy());

            if (mainExam.size() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("Tebrikler!");
                builder.setMessage("Bu seviyede daha önce yapmış olduğunuz tüm yanlış kelimeleri çözdünüz!");
                builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoToDistrictList();
                    }
                });
                builder.show();

                // Returns before remove(0); on every other path the queue still holds at least one
                // question when prepareInterface runs.
                return;
            }
        }
        mainExam.remove(0);
        prepareInterface();
    }

    /**
     * Membership test comparing the id strings by reference.
     */
    private boolean isWrongAnswerExist(String wordNumber) {
        boolean ret = false;
        for (String s : wrongAnswers) {
            if (s == wordNumber) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Clears the per-question grading state before a new question is shown.
     */
    private void manageLogics() {
        flag = false;
        isCorrect = false;
        isSelected = false;
    }

    /**
     * The root view takes focus so its key listener receives the back key; on key release it
     * returns to the category list and consumes the event.
     */
    private void ManageBackButton(final View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    GoToDistrictList();

                    return true;
                }
                return false;
            }
        });
    }
}
