/*
 * Runs a multiple-choice retest of the words saved as answered wrong for the district id passed in
 * the arguments. onCreate reads the arguments and shows a progress dialog. onCreateView reads
 * preferences, wires the buttons and then loads the rows, and prepareTest turns each row into a
 * TestInTime with five shuffled choices, queued in mainExam. prepareInterface always shows the
 * head of that queue, and clicks go through OnClickManager and then nextAction, which deletes
 * correctly answered rows from the store and moves wrongly answered ones to the tail. The
 * per-question flags are shared by these methods and are reset by manageLogics before each
 * question is shown.
 */
package net.garrerex.almancak.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.MainActivity;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.Wrongies;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.TestInTime;

/**
 * Must be hosted by MainActivity, because several methods cast getActivity() to it to reach its
 * database adapter and its text-to-speech engine.
 */
public class WrongiesTestFragment extends Fragment {


    private String mIdDistrict;
    private String mLevelName;
    private String mDistrictName;

    private ProgressDialog nDialog;
    private View view;


    /**
     * Background colour of the last clicked choice, read in OnClickManager.
     */
    private int regular;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    /**
     * Parallel arrays built from queList: ids of the saved rows, and their correct answers at the
     * same indexes.
     */
    private String[] randomizedExam;
    /**
     * Pool of all saved correct answers; getRandomAnswer draws the wrong choices of each question
     * from it.
     */
    private String[] randomizedExamAnswers;
    /**
     * Rows returned by the database adapter for mIdDistrict; replaced wholesale in
     * GetWrongiesForGood.
     */
    private ArrayList<Wrongies> queList = new ArrayList<>();
    /**
     * Queue of pending questions; index 0 is always the one on screen, and a wrongly answered
     * question is appended again at the tail.
     */
    private ArrayList<TestInTime> mainExam = new ArrayList<>();
    /**
     * Word numbers answered wrong at least once, each added at most once through
     * isWrongAnswerExist.
     */
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private Random randomizer = new Random();
    /**
     * Set once a choice is clicked for the current question, so that further clicks are ignored
     * until manageLogics clears it.
     */
    private boolean flag = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Result of the last click; nextAction reads it to decide between deleting the row and
     * requeueing the question.
     */
    private boolean isCorrect = false;

    private boolean isSelected = false;
    /**
     * Answer views are reused for every question, so their click listeners are attached only on
     * the first prepareInterface call.
     */
    private boolean isFirstTimeListener = true;
    /**
     * Total question count fixed in prepareTest; it stays constant while mainExam shrinks, which
     * drives the "Soru: n/total" counter.
     */
    private int  queCount = 1 ;
    private static final String ARG_IDDISTRICT = "idDistrict";
    private static final String ARG_LEVELNAME = "levelName";
    private static final String ARG_DISTRICTNAME = "districtName";


    // Handler for TTS START
    private Handler mHandler = new Handler();
    /**
     * Cleared when the stored preference asks for it or when the user picks "do not show again" in
     * the wrong-answer dialog.
     */
    private boolean isWrongBoxShow = true;
    /**
     * Automatic speech on or off; persisted under "SPEECH_STATUS" by ManageSpeech.
     */
    private boolean isFreeToSpeech = true;
    /**
     * Word of the current question, kept so that taps can repeat it.
     */
    private String speechWord = "";

    // Handler for TTS END
//---------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings item is hidden on this screen, so only the speech toggle is usable.
        inflater.inflate(R.menu.menu_exam, menu);
        menu.findItem(R.id.action_settings).setVisible(false);
        MenuItem editItem = menu.findItem(R.id.edit_button);
        // Sets the icon to match isFreeToSpeech and writes the same state back to preferences.
        ManageSpeech(editItem);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit button toggles speech on and off.
        boolean flag = true;
        int id = item.getItemId();
        if (id == R.id.edit_button) {
            // Flips the state first, so that ManageSpeech shows and stores the new value.
            isFreeToSpeech = !isFreeToSpeech;
            ManageSpeech(item);
        }else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
    /**
     * Swaps the volume icon and stores "OPENED" or "CLOSED"; onCreateView reads the same key to
     * restore the state.
     */
    private void ManageSpeech(MenuItem item){
        if(isFreeToSpeech)
        {
            item.setIcon(ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.ic_volume_up_black_24dp));
            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(), "SPEECH_STATUS", "OPENED");

        }else
        {
            item.setIcon(ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.ic_volume_off_black_24dp));
            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(), "SPEECH_STATUS", "CLOSED");
        }
    }

    /**
     * Speaks only when speech is on; from Lollipop onward the four-argument speak overload is
     * used, older devices take the map-based one.
     */
    private void Speak(String word) {
        if(isFreeToSpeech) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ttsGreater21(word);
            } else {
                ttsUnder20(word);
            }
        }
    }
    // Speaks regardless of the speech setting
    private void SpeakOnce(String word) {
        // Same version split as Speak, but without the speech gate, so taps on the word are heard
        // even when speech is muted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ttsGreater21(word);
        } else {
            ttsUnder20(word);
        }
    }
    /**
     * Repeats the head question's word; it assumes mainExam holds at least one question.
     */
    private void SpeakForOnce() {
        TestInTime currentNew = mainExam.get(0);
        speechWord = currentNew.getWordLiteral();
        SpeakOnce(speechWord);
    }
    // Required empty public constructor
    public WrongiesTestFragment() {

    }

    /**
     * Arguments go into a Bundle so that onCreate can read them back after the system recreates
     * the fragment.
     */
    public static WrongiesTestFragment newInstance(String idDistrict, String levelName, String districtName) {
        WrongiesTestFragment fragment = new WrongiesTestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IDDISTRICT, idDistrict);
        args.putString(ARG_LEVELNAME, levelName);
        args.putString(ARG_DISTRICTNAME, districtName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Titles the action bar with the level name read in onCreate.
     */
    private void PrepareView() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mLevelName);
    }
    private void PrepareTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mLevelName);
    }

    /**
     * The progress dialog opened here is dismissed by GetWrongiesForGood once the rows are loaded
     * and the first question is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null.
        if (getArguments() != null) {
            mIdDistrict = getArguments().getString(ARG_IDDISTRICT);
            mLevelName = getArguments().getString(ARG_LEVELNAME);
            mDistrictName = getArguments().getString(ARG_DISTRICTNAME);
        }
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
    }

    /**
     * Leaves the test by replacing the container with CategoriesOfTest for the same district id
     * and name; no back-stack entry is added.
     */
    private void GoToDistrictList() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        CategoriesOfTest cot = CategoriesOfTest.newInstance(mIdDistrict, mDistrictName);
        ft.replace(R.id.container, cot);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept in a field, because every later lookup of answer views goes
        // through it.
        view = inflater.inflate(R.layout.fragment_wrongies_test, container, false);
        // Asks for onCreateOptionsMenu to be called so that the speech toggle appears.
        setHasOptionsMenu(true);
        // Does user want to see WrongSpot ?
        ManageSharedPreferences();
        // PREPARE TITLE
        PrepareView();
        ManageBackButton(view);
        // PREPARE TTS
        String speechStatus="";
        // An empty value means no choice was stored yet: "OPENED" is written and isFreeToSpeech
        // keeps its default of true.
        speechStatus = NavigationDrawerFragment.readFromPreferences(MyApplication.getAppContext(), "SPEECH_STATUS", "");
        if(TextUtils.isEmpty(speechStatus))
        {
            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(), "SPEECH_STATUS", "OPENED");
        }else
        {
            // Any stored value other than "OPENED" mutes automatic speech.
            if(speechStatus.equals("OPENED"))
            {
                isFreeToSpeech = true;
            }else
            {
                isFreeToSpeech = false;
            }
        }
        // Prepare Admob
        AdView mAdView = (AdView) view.findViewById(R.id.adViewTest);
        // A plain ad request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The continue button sits in the command table, which is visible only after a wrong
        // answer; it advances the test by hand.
        Button contButton = (Button) view.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // Asks for confirmation before leaving the test.
        Button returnButton = (Button) view.findViewById(R.id.endButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToExams();
            }
        });

        // Initialize Listeners Start
        TextView txtQues = (TextView) view.findViewById(R.id.txtQue);
        // Tapping the question word or the speaker icon replays the word.
        txtQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });
        ImageView btnViewImage = (ImageView) view.findViewById(R.id.btnSpeak);
        btnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });
        // Initialize Listeners End
        GetWrongiesForGood();
        return view;
    }

    /**
     * Loads the rows synchronously through MainActivity's adapter, then builds and shows the test
     * before closing the progress dialog.
     */
    private void GetWrongiesForGood() {
        // Loads the wrong answers saved for this district
        queList = ((MainActivity) getActivity()).dbProcessAdapter.GetWrongiesWithSpecificDistrict(mIdDistrict);
        prepareTest();
        nDialog.dismiss();
    }
    /**
     * "WRONG_SHOW" is read only when "pref" exists; AddToPreferencesForWrongBox writes both keys
     * together. Any non-empty value hides the wrong-answer dialog.
     */
    private void ManageSharedPreferences(){
        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);
        String showWrongBox="";
        if (restoredText != null) {
            showWrongBox = prefs.getString("WRONG_SHOW", "");
        }
        if(!showWrongBox.isEmpty())
        {
            isWrongBoxShow = false;
        }
    }
    /*Creating TestInTime objects from the saved wrong answers, each with five shuffled choices.*/
    private void prepareTest() {
        // Sized to the number of rows; with no rows both arrays are empty and mainExam stays
        // empty.
        randomizedExam = new String[queList.size()];
        randomizedExamAnswers = new String[queList.size()];
        for (int i = 0; i < randomizedExam.length; i++) {
            randomizedExam[i] = queList.get(i).getIdWordy();
            randomizedExamAnswers[i] = queList.get(i).getStWordAnswer();

        }
        // Shuffle the randomized  word group array
        if(randomizedExam.length>4)
        {
            // Arrays.asList is backed by the array, so this shuffle reorders randomizedExam
            // itself; with four or fewer questions the loaded order is kept.
            Collections.shuffle(Arrays.asList(randomizedExam));
        }
        for (int i = 0; i < randomizedExam.length; i++) {
            // Maps the shuffled id back to its row; rows that are not found are skipped, so
            // mainExam can end up smaller than queList.
            Wrongies row = getSpecificQue(randomizedExam[i]);
            if (row == null) {
                continue;
            }
            TestInTime testObj = new TestInTime();
            testObj.setWordAnswer(row.getStWordAnswer());
            testObj.setWordLiteral(row.getStWord());
            testObj.setWordNumber(row.getIdWordy());
            testObj.setIdWordy(row.getIdWordy());
            testObj.setIdWordTest(row.getIdWordTest());
            testObj.setInOrderKey(row.getInOrderKey());
            testObj.setIdWrongy(row.getIdWrongies());
            // Five slots, one for each choice from A to E.
            String answers[] = new String[5];
            ArrayList<String> randomedAnswers;
            // With more than four questions the wrong choices come from other saved answers;
            // otherwise HelperMethods supplies four external ones.
            if(randomizedExam.length>4) {
                randomedAnswers = getRandomAnswer(testObj.getWordAnswer());
            }else
            {
                // Too few questions to draw wrong choices from, use external ones
                randomedAnswers = HelperMethods.getRandomedExternalAnswer(4);
            }
            // Either source yields four wrong choices, so appending the correct one makes exactly
            // five for the copy loop, for example [w1, w2, w3, w4, right].
            randomedAnswers.add(row.getStWordAnswer());
            for(int j = 0;j<5;j++)
            {
                answers[j] = randomedAnswers.get(j);
            }
            // Shuffle the randomized  word group array
            Collections.shuffle(Arrays.asList(answers));
            // answers has been shuffled in place just above, so the correct answer lands in a
            // random slot between A and E.
            testObj.setRandomizedWordAnswers(answers);
            mainExam.add(testObj);
        }
        // The counter total is the number of questions actually built, not the number of rows
        // loaded.
        queCount = mainExam.size();
        // prepareInterface reads mainExam.get(0), so it assumes at least one question was built.
        prepareInterface();
    }

    /**
     * Deletes the saved row by its id, so a word answered correctly is not asked again in a later
     * retest.
     */
    private void RemoveRightAnswerFromWrongies(int idWrongy){
        HelperMethods.RemoveWrongyFromTable(((MainActivity) getActivity()).dbProcessAdapter,idWrongy);
    }
    // TTS START
    private void ttsUnder20(String text) {
        // The older speak overload takes its utterance id through this parameter map.
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");


        ((MainActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        // Every utterance from this fragment shares one id, taken from its hash code.
        String utteranceId=this.hashCode() + "";
        ((MainActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    // TTS END
    private void prepareInterface() {
        // Clears the colours and the answer flags left by the previous question before the next
        // one is drawn.
        truncateAnswers();
        manageLogics();
        // Hide retry and cont table
        TableLayout commandTbl = (TableLayout) view.findViewById(R.id.commandTbl);
        // Hidden until a wrong answer shows the continue and end buttons.
        commandTbl.setVisibility(View.GONE);
        TestInTime current = mainExam.get(0);
        TextView tView = (TextView) view.findViewById(R.id.txtQue);
        // The word is shown in bold red through Html.fromHtml.
        tView.setText(Html.fromHtml("<font color=\"red\"><b>" + current.getWordLiteral() + "</b></font>"));
        String[] choices = current.getRandomizedWordAnswers();
        // TTS
        speechWord = current.getWordLiteral();
        Speak(speechWord);
        // Loop index i from 1 to 5 selects view txtWAns{i} and choices[i-1]. Each prefix such as
        // "A)   " is five characters long, which is what substring(5) in OnClickManager removes.
        for (int i = 1; i < 6; i++) {
            String starting = "";
            if (i == 1) {
                starting = "A)   ";
            } else if (i == 2) {
                starting = "B)   ";
            } else if (i == 3) {
                starting = "C)   ";
            } else if (i == 4) {
                starting = "D)   ";
            } else if (i == 5) {
                starting = "E)   ";
            }
            // Resolves the view id from its resource name at run time.
            final int resIdx = MyApplication.getAppContext().getResources().getIdentifier("txtWAns"+i,"id", MyApplication.getAppContext().getPackageName());
            TextView ansx = (TextView)view.findViewById(resIdx);
            ansx.setText(starting+choices[i-1]);
            if (isFirstTimeListener) {
                ansx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickManager(v);
                    }
                });
            }
        }
        TextView queView = (TextView) view.findViewById(R.id.txtMap);
        // For example, with queCount 10 the first question shows 1/10; a correct answer shrinks
        // mainExam to 9 and the next shows 2/10, while a wrong answer requeues the question, so
        // the size and the number stay the same.
        int questionNumber = queCount-mainExam.size()+1;
        queView.setText("Soru: "+questionNumber+"/"+queCount);

        if (isFirstTimeListener) {
            isFirstTimeListener = false;
        }
    }

    /**
     * Returns the first row in queList whose id compares == to the argument, or null when none
     * does.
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
     * Collects the distinct answers other than filter. With fewer than four of them (for example
     * {a,b,c,d,a} with filter a leaves {b,c,d}) it falls back to external answers. Otherwise it
     * samples at random, rejecting filter and duplicates, until four distinct choices are found;
     * the size check guarantees that enough candidates exist for the loop to finish.
     */
    private ArrayList<String> getRandomAnswer(String filter) {
        String randS = filter;
        ArrayList<String> answersBounce = new ArrayList<>();
        HashSet<String> others = new HashSet<>(Arrays.asList(randomizedExamAnswers));
        others.remove(randS);
        // Too few other answers to draw wrong choices from, use external ones
        if (others.size() < 4) {
            return HelperMethods.getRandomedExternalAnswer(4);
        }
        while (answersBounce.size() < 4) {
            int idx = randomizer.nextInt(randomizedExamAnswers.length);
            String referee = randomizedExamAnswers[idx];
            if (!randS.equals(referee)) {
                boolean isExist = false;
                for (int j = 0; j < answersBounce.size(); j++) {
                    if (answersBounce.get(j).equals(referee)) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    answersBounce.add(referee);
                }
            }

        }
        return answersBounce;
    }

    /**
     * Public so that the anonymous listeners in prepareInterface can call it. flag limits each
     * question to a single scored click.
     */
    public void OnClickManager(View v) {
        if (!flag) {
            truncateAnswers();
            TextView clickedAnswer = (TextView) v;
            int currentViewId = clickedAnswer.getId();
            // The background is set through setBackgroundColor in truncateAnswers, so it is a
            // ColorDrawable here.
            regular = ((ColorDrawable) clickedAnswer.getBackground()).getColor();
            String rightAnswer = mainExam.get(0).getWordAnswer();
            //Check Answer
            if (clickedAnswer.getText().toString().substring(5).equals(rightAnswer)) {
                isCorrect = true;
                clickedAnswer.setBackgroundColor(getResources().getColor(R.color.answerGreen));
                clickedAnswer.setTextColor(getResources().getColor(R.color.answerWhite));
                clickedAnswer.invalidate();
                // Locks further clicks, then advances on its own after 500 ms so that the green
                // highlight stays visible briefly.
                flag = true;

                isSelected = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        nextAction();
                    }
                }, 500);
            } else {
                // A wrong answer does not advance on its own: the command table appears and the
                // user presses continue.
                TableLayout commandTbl = (TableLayout) view.findViewById(R.id.commandTbl);
                commandTbl.setVisibility(View.VISIBLE);
                clickedAnswer.setBackgroundColor(getResources().getColor(R.color.answerRed));
                clickedAnswer.setTextColor(getResources().getColor(R.color.answerWhite));
                clickedAnswer.invalidate();
                // Marks the correct choice green among the other four views, so the user sees the
                // right answer beside the red one.
                for (int i = 1; i < 6; i++) {
                    final int resIdx = MyApplication.getAppContext().getResources().getIdentifier("txtWAns" + i, "id", MyApplication.getAppContext().getPackageName());
                    if (resIdx != currentViewId) {
                        TextView otherAnswer = (TextView) view.findViewById(resIdx);
                        if (otherAnswer.getText().toString().substring(5).equals(rightAnswer)) {
                            otherAnswer.setBackgroundColor(getResources().getColor(R.color.answerGreen));
                            otherAnswer.setTextColor(getResources().getColor(R.color.answerWhite));
                            otherAnswer.invalidate();
                        }
                    }
                }
                HandleWrongAnswer();
                flag = true;
                isSelected = true;
            }
        }

    }

    /**
     * Explains the wrong answer unless the user has opted out; the negative button stores that
     * opt-out for later sessions.
     */
    private void HandleWrongAnswer() {
        if(isWrongBoxShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Yanlış Cevap!");
            builder.setMessage("Verdiğiniz cevap yanlıştır. Doğru cevap yeşil kutucuk içine alınmıştır. Bu soru size tekrar sorulacaktır. Teste devam etmek için sağ altta duran \"DEVAM\" butonuna basmalısınız.");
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
     * Writes "pref" as well, because ManageSharedPreferences reads "WRONG_SHOW" only when "pref"
     * is present; the field is cleared too, so the change takes effect at once.
     */
    private void AddToPreferencesForWrongBox() {
        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString("pref", "OK");
        prefEdit.putString("WRONG_SHOW", "NO_SHOW");
        prefEdit.apply();
        isWrongBoxShow = false;
    }

    /**
     * Restores the default background and text colour on all five choices.
     */
    private void truncateAnswers() {
        for (int i = 1; i < 6; i++) {
            final int resIdx = MyApplication.getAppContext().getResources().getIdentifier("txtWAns" + i, "id", MyApplication.getAppContext().getPackageName());
            TextView ansx = (TextView) view.findViewById(resIdx);
            ansx.setBackgroundColor(Color.parseColor("#f6edc9"));
            ansx.setTextColor(getResources().getColor(R.color.answerRegularFont));
            ansx.invalidate();
        }
    }

    /**
     * Leaves the test only after the user confirms; cancelling does nothing.
     */
    private void returnToExams() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Test'ten çıkmak üzeresiniz!");
        builder.setMessage("Teste devam ederseniz, test sonunda, bilemediğiniz kelimeleri e-posta adresinize alabilirsiniz. Çıkmak istiyorsanız TAMAM'a basınız.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GoToDistrictList();
            }
        });

        builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * A wrong answer records the word number once and appends the question at the tail. A correct
     * one deletes the saved row; if it was the last question, a closing dialog is shown and the
     * method returns before the head is removed. Otherwise the head is dropped and the next
     * question is shown.
     */
    private void nextAction() {
        TestInTime current = mainExam.get(0);

        if (!isCorrect) {
            if (!isWrongAnswerExist(current.getWordNumber())) {
                wrongAnswers.add(current.getWordNumber());
            }
            // Appending before remove(0) keeps the size unchanged, so the same word comes back
            // after the others.
            mainExam.add(current);

        } else {
            RemoveRightAnswerFromWrongies(current.getIdWrongy());
            if (mainExam.size() == 1) {
                // If the test whole questions get correct,get out of the loop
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
                return;
            }

        }
        mainExam.remove(0);
        prepareInterface();
    }

    /**
     * Scans wrongAnswers using == and stops at the first match.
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

    /*Resets the answer state for a new question.*/
    private void manageLogics() {
        // Called from prepareInterface, so every new question starts unanswered and clickable.
        flag = false;
        isCorrect = false;
        isSelected = false;
    }

    /**
     * The root view needs focus in touch mode to receive key events. A back key press opens the
     * same confirmation as the end button; ACTION_DOWN events return false and every other action
     * returns true.
     */
    private void ManageBackButton(View view){
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Test'ten çıkmak üzeresiniz!");
                        builder.setMessage("Teste devam ederseniz, test sonunda, bilemediğiniz kelimeleri e-posta adresinize alabilirsiniz. Çıkmak istiyorsanız TAMAM'a basınız.");
                        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GoToDistrictList();
                            }
                        });

                        builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.show();
                    }
                    return false;
                }
                return true;
            }
        } );
    }
}
