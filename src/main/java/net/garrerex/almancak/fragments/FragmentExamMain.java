/*
 * Runs a multiple-choice vocabulary quiz: it posts the exam number to a web service, parses the
 * returned words, and turns each word into a question whose correct answer is mixed among four
 * distractors. Questions wait in the mainExam queue, and its head is the question on screen.
 * prepareInterface draws the head, OnClickManager grades a tap on an answer, and nextAction either
 * drops the head or, after a wrong answer, moves it to the back so it is asked again. The fields
 * flag and isCorrect carry each grading result to nextAction, and manageLogics resets them before
 * every question. When the last question is answered correctly, the wrong-answer ids and counts go
 * to MainActivity and a report fragment replaces this one; text-to-speech reads each word unless
 * the user has muted it from the menu, a choice kept in preferences.
 */
package net.garrerex.almancak.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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
import net.garrerex.almancak.db.Wordy;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.UrlEndpoints;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.TestInTime;
import net.garrerex.almancak.pojo.TestJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentExamMain#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentExamMain extends Fragment {

    /**
     * Bundle keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";//exam number
    private static final String ARG_PARAM2 = "param2";//name of test

    private InterstitialAd mInterstitialAd;

    private String mParam1;//exam number
    private String mParam2;//name of test

    /**
     * Volley queue taken from the shared VolleySingleton in onCreate; sendJsonRequest adds the
     * exam request to it.
     */
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;

    /**
     * Raw rows parsed from the server response; getSpecificQue looks questions up here, and the
     * list's own order is left as received.
     */
    private ArrayList<Wordy> queList=new ArrayList<>();
    /**
     * Ids of queList, shuffled in prepareTest to decide the question order.
     */
    private String[] randomizedExam;
    /**
     * Correct answers of queList in server order, not shuffled; getRandomAnswer draws distractors
     * from it, so it must be filled before any call there.
     */
    private String[] randomizedExamAnswers;
    private  int regular;



    /**
     * Question queue with the current question at index 0. nextAction removes the head and first
     * appends a wrongly answered one to the end, so the list only shrinks on correct answers.
     */
    private ArrayList<TestInTime> mainExam=new ArrayList<>();
    /**
     * Word numbers of words answered wrongly, added only when isWrongAnswerExist does not already
     * find them; handed to MainActivity for the report.
     */
    private ArrayList<String> wrongAnswers=new ArrayList<>();
    private Random randomizer = new Random();

    /**
     * Set once the current question has been answered, so further taps on answers are ignored
     * until manageLogics clears it for the next question.
     */
    private boolean flag = false;
    /**
     * Whether the current question was answered right; nextAction reads it to choose between
     * dropping and requeueing the head.
     */
    private boolean isCorrect =false;
    private boolean isSelected =false;
    /**
     * True until prepareInterface has attached click listeners to the five answer views; later
     * calls only change their text, so listeners are not stacked.
     */
    private boolean isFirstTimeListener=true;
    /**
     * Number of questions built by prepareTest; it stays fixed afterwards and is the denominator
     * of the on-screen counter and the count given to the report.
     */
    private int queCount=1;

    private Handler mHandler = new Handler();

    /**
     * District, level and level name are passed back to CategoriedTests by GoToExamList and stored
     * with each missed word by AddWordToWrongies.
     */
    private static final String ARG_IDDISTRICT = "idDistrict";
    private static final String ARG_IDLEVEL = "idLevel";
    private static final String ARG_LEVELNAME = "levelName";
    private String mIdDistrict;
    private String mIdLevel;
    private String mLevelName;
    /**
     * Loading dialog shown from onCreate while the questions load; both Volley callbacks dismiss
     * it.
     */
    private ProgressDialog nDialog;
    /**
     * Controls the wrong-answer explanation dialog; ManageSharedPreferences or its "don't show
     * again" button turns it off.
     */
    private boolean isWrongBoxShow = true;

    //---speech variables
    private boolean isFreeToSpeech=true;
    /**
     * Word of the current question, spoken when it is shown and again on tap.
     */
    private String speechWord="";

    /**
     * Inflates the exam menu, hides the settings item and uses edit_button as the speech toggle;
     * ManageSpeech sets its icon from isFreeToSpeech, which onCreateView has read from
     * preferences.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_exam, menu);

        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        item = menu.findItem(R.id.edit_button);

        ManageSpeech(item);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = true;

        int id = item.getItemId();

        // Tapping edit_button flips speech on or off, and ManageSpeech updates both the icon and
        // the stored SPEECH_STATUS; every other item goes to the superclass.
        if (id == R.id.edit_button) {

            isFreeToSpeech =!isFreeToSpeech;
            ManageSpeech(item);

        } else {

            returnValue = super.onOptionsItemSelected(item);

        }

        return returnValue;

    }

    /**
     * Shows the volume icon matching isFreeToSpeech and saves OPENED or CLOSED under
     * SPEECH_STATUS, which onCreateView reads the next time the exam opens.
     */
    private void ManageSpeech(MenuItem item) {

        if (isFreeToSpeech) {

            item.setIcon(ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.ic_volume_up_black_24dp));
            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(),"SPEECH_STATUS","OPENED");
        } else {

            item.setIcon(ContextCompat.getDrawable(MyApplication.getAppContext(),R.drawable.ic_volume_off_black_24dp));
            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(),"SPEECH_STATUS","CLOSED");
        }

    }

    /**
     * Speaks only when speech is enabled. It picks the API 21+ TextToSpeech call or the older one
     * that takes a parameter map.
     */
    private void Speak(final String text){

        if (isFreeToSpeech) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ttsGreater21(text);
            } else {

                ttsUnder20(text);
            }
        }

    }

    /**
     * Same as Speak but without the isFreeToSpeech check, so a deliberate tap reads the word aloud
     * even when automatic speech is off.
     */
    private void SpeakOnce(String text){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ttsGreater21(text);
        } else {

            ttsUnder20(text);
        }
    }

    /**
     * Repeats the current word; the empty check covers taps made before the questions have loaded,
     * when mainExam has no head.
     */
    private void SpeakForOnce() {

        if (mainExam.isEmpty()) return;
        TestInTime currentNew=mainExam.get(0);
        speechWord=currentNew.getWordLiteral();

        SpeakOnce(speechWord);

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1. The exam number sent to the server
     * @param param2 Parameter 2.The name of the test. It is used for header part
     * @return A new instance of fragment FragmentExamMain.
     */
    public static FragmentExamMain newInstance(String param1, String param2,String idDistrict,String idLevel,String levelName) {
        FragmentExamMain fragment = new FragmentExamMain();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_IDDISTRICT, idDistrict);
        args.putString(ARG_IDLEVEL, idLevel);
        args.putString(ARG_LEVELNAME, levelName);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentExamMain() {
        // Required empty public constructor
    }

    public static String getRequestUrl(String testNumber) {

        return UrlEndpoints.getUrlTestMain(testNumber);

    }

    /**
     * The no-argument form gives the URL that sendJsonRequest posts the exam number to.
     */
    public static String getRequestUrl() {

        return "http://rest.wordquiz.example/Service1.svc/Rest/GetSpecificWords";
    }

    /**
     * Sets the action bar title to "Test " plus the test name; this needs a host AppCompatActivity
     * that has a support action bar.
     */
    private void PrepareView() {

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Test "+mParam2);
    }

    private void PrepareTitle() {

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Test "+mParam2);
    }

    /**
     * Reads the arguments, then shows the loading dialog at once, before the view exists, and
     * fetches the request queue that sendJsonRequest uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);//examNumber
            mParam2 = getArguments().getString(ARG_PARAM2);//name of test
            mIdDistrict = getArguments().getString(ARG_IDDISTRICT);
            mIdLevel = getArguments().getString(ARG_IDLEVEL);
            mLevelName = getArguments().getString(ARG_LEVELNAME);
        }

        nDialog=new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        volleySingleton=VolleySingleton.getInstance();
        requestQueue=volleySingleton.getRequestQueue();

    }

    /**
     * Posts {"ExamNumber": mParam1} as the JSON body. On success it parses the array, builds the
     * test and dismisses the dialog; on failure it dismisses the dialog, explains the error and
     * returns to the test list.
     */
    private void sendJsonRequest() {

        HashMap<String,String> ExamDetail=new HashMap<>();
        ExamDetail.put("ExamNumber", mParam1);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,getRequestUrl(),new JSONObject(ExamDetail),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queList=parseJSONResponse(response);

                        prepareTest();

                        nDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        nDialog.dismiss();
                        FragmentManager fm = getFragmentManager();
                        UnderstandDialogWithoutLayoutFragment.newInstance("İletişim Hatası","Sunucumuzdan test sorularını alamadığımız için sizi Test Listesi'ne yönlendirmeye çalıştık").show(fm, ("İletişim Hatası"));
                        GoToExamList();
                    }
                });
        // A 60-second timeout, 0 retries and a backoff multiplier of 1 mean a slow or failed
        // request reaches the error listener after a single attempt.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                1f);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);

    }

    /**
     * Replaces this fragment in R.id.container with the test list for the same level and district;
     * it is used on load failure, on an empty test and when the user exits.
     */
    private void GoToExamList() {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        CategoriedTests ct=CategoriedTests.newInstance(mIdLevel, mLevelName, mIdDistrict);
        ft.replace(R.id.container, ct);
        ft.commit();

    }

    /**
     * Turns each JSON object into a Wordy, and any missing or null field becomes "NA". A null or
     * empty response gives an empty list. A JSONException ends the loop but keeps earlier rows: if
     * element 3 of 5 is not an object, the result holds 2 words.
     */
    private ArrayList<Wordy> parseJSONResponse(JSONArray response) {

        ArrayList<Wordy> listTest = new ArrayList<>();

        if (response != null && response.length() > 0) {

            try {
                for (int i = 0; i < response.length(); i++) {

                    String idWordy="NA";
                    String idWordTest="NA";
                    String inOrderKey="NA";
                    String stWord="NA";
                    String stWordAnswer="NA";

                    JSONObject currentRecord = response.getJSONObject(i);

                    if (currentRecord.has("IdWordy")) {
                        if (!currentRecord.isNull("IdWordy")) {
                            idWordy=currentRecord.getString("IdWordy");
                        }
                    }

                    if (currentRecord.has("IdWordTest")) {
                        if (!currentRecord.isNull("IdWordTest")) {
                            idWordTest=currentRecord.getString("IdWordTest");
                        }
                    }

                    if (currentRecord.has("InOrderKey")) {
                        if (!currentRecord.isNull("InOrderKey")) {
                            inOrderKey=currentRecord.getString("InOrderKey");
                        }
                    }

                    if (currentRecord.has("StWord")) {
                        if (!currentRecord.isNull("StWord")) {
                            stWord=currentRecord.getString("StWord");
                        }
                    }

                    if (currentRecord.has("StWordAnswer")) {
                        if (!currentRecord.isNull("StWordAnswer")) {
                            stWordAnswer=currentRecord.getString("StWordAnswer");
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
     * Same pattern as parseJSONResponse, mapping WordNumber, WordLiteral and WordAnswer into
     * TestJson rows, with "NA" for missing or null values.
     */
    private ArrayList<TestJson> parseTestJSONResponse(JSONArray response) {

        ArrayList<TestJson> listTest=new ArrayList<TestJson>();

        if (response != null && response.length() > 0) {

            try {
                for (int i = 0; i < response.length(); i++) {

                    String testWordNumber="NA";
                    String testWordLiteral="NA";
                    String testWordAnswer="NA";

                    JSONObject currentRecord = response.getJSONObject(i);

                    if (currentRecord.has("WordNumber")) {
                        if (!currentRecord.isNull("WordNumber")) {
                            testWordNumber=currentRecord.getString("WordNumber");
                        }
                    }

                    if (currentRecord.has("WordLiteral")) {
                        if (!currentRecord.isNull("WordLiteral")) {
                            testWordLiteral=currentRecord.getString("WordLiteral");
                        }
                    }

                    if (currentRecord.has("WordAnswer")) {
                        if (!currentRecord.isNull("WordAnswer")) {
                            testWordAnswer=currentRecord.getString("WordAnswer");
                        }
                    }

                    TestJson testRow = new TestJson();
                    testRow.setWordNumber(testWordNumber);
                    testRow.setWordLiteral(testWordLiteral);
                    testRow.setWordAnswer(testWordAnswer);

                    listTest.add(testRow);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return listTest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragment_exam_main, container, false);

        // Needed so that onCreateOptionsMenu is called and the speech toggle appears.
        setHasOptionsMenu(true);

        ManageSharedPreferences();

        PrepareView();

        ManageBackButton(view);

        // An empty status means no choice has been saved yet, so speech stays on by default and
        // OPENED is stored; otherwise only "OPENED" enables it.
        String speechStatus=NavigationDrawerFragment.readFromPreferences(MyApplication.getAppContext(),"SPEECH_STATUS","");
        if (TextUtils.isEmpty(speechStatus)) {

            NavigationDrawerFragment.saveToPreferences(MyApplication.getAppContext(),"SPEECH_STATUS","OPENED");
        } else {

            if (speechStatus.equals("OPENED")) isFreeToSpeech =true;
            else isFreeToSpeech =false;
        }

        AdView mAdView = (AdView) view.findViewById(R.id.adViewTest);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // After a wrong answer this button moves to the next question. If it is pressed before any
        // answer, isCorrect is still false, so the question counts as wrong and is requeued.
        Button contButton= (Button) view.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // The exit button asks for confirmation through returnToExams.
        Button returnButton= (Button) view.findViewById(R.id.endButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToExams();
            }
        });

        // Tapping the word or the speaker icon repeats the word whatever the speech toggle says.
        TextView txtQues= (TextView) view.findViewById(R.id.txtQue);
        txtQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });

        ImageView btnViewImage= (ImageView) view.findViewById(R.id.btnSpeak);
        btnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeakForOnce();
            }
        });

        // Questions are requested here only when HelperMethods.isAppPaid() is false.
        if (!HelperMethods.isAppPaid()) {
            sendJsonRequest();
        }
        return view;
    }

    /**
     * WRONG_SHOW is read only when the "pref" marker exists, and any non-empty value turns off the
     * wrong-answer dialog; AddToPreferencesForWrongBox writes both keys.
     */
    private void ManageSharedPreferences() {

        SharedPreferences prefs = getActivity().getSharedPreferences("net.garrerex.app", 0);
        String restoredText = prefs.getString("pref", null);
        String showWrongBox="";
        if (restoredText != null) {

            showWrongBox = prefs.getString("WRONG_SHOW", "");

        }

        if (!showWrongBox.isEmpty()) isWrongBoxShow =false;
    }

    /**
     * Builds mainExam from queList. It shuffles the ids to set the question order, then for each
     * id finds the row, copies its fields and attaches five shuffled answer options.
     */
    private void prepareTest() {

        //make an array and put all idWordys to this array
        randomizedExam=new String[queList.size()];
        randomizedExamAnswers=new String[queList.size()];

        for (int i=0;i<randomizedExam.length;i++) {

            randomizedExam [i]= queList.get(i).getIdWordy();
            randomizedExamAnswers[i]=queList.get(i).getStWordAnswer();
        }
        //make shuffle this array
        Collections.shuffle(Arrays.asList(randomizedExam));

        // The shuffle above works through a list view backed by randomizedExam, so this loop
        // visits the ids in random order.
        for (int i=0;i< randomizedExam.length;i++) {

            Wordy row=getSpecificQue(randomizedExam[i]);
            if (row != null) {

                TestInTime testObj = new TestInTime();

                testObj.setWordAnswer(row.getStWordAnswer());
                testObj.setWordLiteral(row.getStWord());
                testObj.setWordNumber(row.getIdWordy());
                testObj.setIdWordy(row.getIdWordy());
                testObj.setIdWordTest(row.getIdWordTest());
                testObj.setInOrderKey(row.getInOrderKey());

                // Four distractors from getRandomAnswer plus the correct answer at the end fill
                // the five slots, and the shuffle moves the correct answer to a random slot.
                String[] answers = new String[5];

                ArrayList<String> randomedAnswers = getRandomAnswer(testObj.getWordAnswer());
                randomedAnswers.add(row.getStWordAnswer());
                for (int j = 0; j < 5; j++) {

                    answers[j]=randomedAnswers.get(j);
                }

                Collections.shuffle(Arrays.asList(answers));

                testObj.setRandomizedWordAnswers(answers);

                //keep test object to mainExam list
                mainExam.add(testObj);
            }
        }

        queCount =mainExam.size();

        // An empty test, with no rows or no id matched, sends the user back to the list instead of
        // showing a question.
        if (queCount==0) {
            GoToExamList();
            return;
        }

        prepareInterface();
    }

    /**
     * Older TextToSpeech call with a parameter map and a fixed utterance id; QUEUE_FLUSH drops
     * anything still being spoken. It relies on the host MainActivity to supply the engine through
     * getT1.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        ((MainActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    /**
     * API 21+ overload whose utterance id is this fragment's hash code as a string.
     */
    @TargetApi(21)
    private void ttsGreater21(String text) {
        String utteranceId=this.hashCode() + "";
        ((MainActivity)getActivity()).getT1().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * Shows the head of mainExam. It resets answer colours and per-question flags, hides the
     * continue/exit table, shows the word in bold red, speaks it and fills the five answer views.
     */
    private void prepareInterface() {

        truncateAnswers();

        manageLogics();

        TableLayout mTbl= (TableLayout) getActivity().findViewById(R.id.commandTbl);
        mTbl.setVisibility(View.GONE);

        TestInTime current=mainExam.get(0);

        TextView tView= (TextView) getActivity().findViewById(R.id.txtQue);
        tView.setText(Html.fromHtml("<font color=\"red\"><b>"+current.getWordLiteral() + "</b></font>"));
        String[] rA=current.getRandomizedWordAnswers();

        speechWord=current.getWordLiteral();
        Speak(speechWord);

        // Answer views are found by the resource names txtAns1 to txtAns5. Each prefix such as "A)
        // " is 5 characters long, which OnClickManager strips with substring(5).
        for (int i=1;i<6;i++) {

            String starting="";

            if (i==1) starting="A)   ";
            else if (i==2) starting="B)   ";
            else if (i==3) starting="C)   ";
            else if (i==4) starting="D)   ";
            else if (i==5) starting="E)   ";

            int RESIDX = MyApplication.getAppContext().getResources().getIdentifier("txtAns"+i, "id", MyApplication.getAppContext().getPackageName());

            TextView ansx = ((TextView) getActivity().findViewById(RESIDX));
            ansx.setText(starting+rA[i-1]);
            if (isFirstTimeListener) {

                ansx.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        OnClickManager(v);
                    }
                });
            }
        }

        TextView queView= (TextView) getActivity().findViewById(R.id.txtMap);

        // With queCount 10 and 10 questions left the counter shows 1/10, and 9 left after a
        // correct answer gives 2/10. A wrong answer leaves the size unchanged, since the head is
        // appended and then removed, so the number repeats.
        int counti=queCount -mainExam.size()+1;
        queView.setText("Soru: " + counti +"/"+queCount);
        if (isFirstTimeListener) {

            isFirstTimeListener =false;
        }
    }

    /**
     * Linear scan of queList for the first row with the given id; it returns null when none
     * matches, and prepareTest then skips that id.
     */
    private Wordy getSpecificQue(String wordNumber) {

        Wordy row=null;

        for (int i=0;i<queList.size();i++) {

            if (queList.get(i).getIdWordy()==wordNumber) {

               row=queList.get(i);
                break;
            }
        }

        return row;
    }

    /**
     * Returns four distinct distractors that differ from filter. If the test has fewer than four
     * distinct other answers, e.g. 4 words giving 3 others, it asks HelperMethods for external
     * ones. Otherwise it draws random indexes until four are found, and the loop ends because at
     * least four candidates exist.
     */
    private ArrayList<String> getRandomAnswer(String filter) {

       String randS=filter;
        ArrayList<String> answersBounce=new ArrayList<>();
        // The set drops duplicate answers, so its size counts distinct candidates only.
        HashSet<String> others=new HashSet<>(Arrays.asList(randomizedExamAnswers));
        others.remove(randS);
        //too few other answers in the test to draw from, use external ones
        if (others.size()<4) return HelperMethods.getRandomedExternalAnswer(4);

        while(answersBounce.size()<4) {

            int idx=randomizer.nextInt(randomizedExamAnswers.length);
            String referee=randomizedExamAnswers[idx];

            //check if random item is not same with the answer
            if (!randS.equals(referee)) {

                boolean isExist=false;
                for (int j=0;j<answersBounce.size();j++) {

                    if(answersBounce.get(j).equals(referee)) isExist=true;
                }

                if (!isExist) answersBounce.add(referee);

            }
        }

        return answersBounce;
    }

    /**
     * Grades a tap on an answer view, once per question because of flag, by comparing the text
     * after the 5-character prefix with the correct answer. A right answer turns green and the
     * quiz advances after 500 ms. A wrong answer turns red, the correct one turns green, the
     * continue/exit table appears and the explanation dialog may show.
     */
    public void OnClickManager(View v) {

        if (!flag) {

            truncateAnswers();

            TextView selectedView= (TextView) v;

            int currentViewId=selectedView.getId();

            // truncateAnswers has just given every answer view a plain background colour, which
            // lets this cast to ColorDrawable succeed.
            regular= ((ColorDrawable)selectedView.getBackground()).getColor();

            String rightAnswer=mainExam.get(0).getWordAnswer();

            if (selectedView.getText().toString().substring(5).equals(rightAnswer)) {

                isCorrect =true;

                selectedView.setBackgroundColor(getResources().getColor(R.color.answerGreen));
                selectedView.setTextColor(getResources().getColor(R.color.answerWhite));

                selectedView.invalidate();

                // flag is set before the delayed nextAction, so taps during the 500 ms pause are
                // ignored.
                flag = true;
                isSelected = true;

                //do not leave too much time
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextAction();
                    }
                }, 500);

            } else {

                TableLayout mTbl= (TableLayout) getActivity().findViewById(R.id.commandTbl);
                mTbl.setVisibility(View.VISIBLE);

                selectedView.setBackgroundColor(getResources().getColor(R.color.answerRed));
                selectedView.setTextColor(getResources().getColor(R.color.answerWhite));

                selectedView.invalidate();

                // Checks the other four answer views to find and highlight the correct one.
                for (int i=1;i<6;i++) {

                    int RESIDX= MyApplication.getAppContext().getResources().getIdentifier("txtAns"+i, "id", MyApplication.getAppContext().getPackageName());
                    if (RESIDX !=currentViewId) {
                        TextView ansx = ((TextView) getActivity().findViewById(RESIDX));
                        String subAns=ansx.getText().toString().substring(5);
                        if (subAns.equals(rightAnswer)) {

                            ansx.setBackgroundColor(getResources().getColor(R.color.answerGreen));
                            ansx.setTextColor(getResources().getColor(R.color.answerWhite));

                            ansx.invalidate();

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
     * Explains the wrong answer unless the dialog is turned off; its "don't show again" button
     * stores that choice.
     */
    private void HandleWrongAnswer() {

        if (isWrongBoxShow) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Yanlış Cevap!");
            builder.setMessage("Verdiğiniz cevap yanlıştır. Doğru cevap yeşil kutucuk içine alınmıştır. Bu soru size tekrar sorulacaktır. Teste devam etmek için sağ altta duran \"DEVAM\" butonuna basmalısınız.");
            builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNegativeButton("BİR DAHA GÖSTERME", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    AddToPreferencesForWrongBox();
                }
            });
            builder.show();

        }

    }

    /**
     * Writes the "pref" marker and WRONG_SHOW so that ManageSharedPreferences turns the dialog off
     * on later visits, and clears the flag for this session at once.
     */
    private void AddToPreferencesForWrongBox() {

        SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", 0).edit();
        prefEdit.putString("pref", "OK");
        prefEdit.putString("WRONG_SHOW", "NO_SHOW");

        prefEdit.apply();
        isWrongBoxShow = false;
    }

    /**
     * Puts all five answer views back to the default background and font colour, clearing the last
     * highlights.
     */
    private void truncateAnswers() {

        for (int i=1;i<6;i++) {

            int RESIDX= MyApplication.getAppContext().getResources().getIdentifier("txtAns"+i, "id", MyApplication.getAppContext().getPackageName());
            TextView ansx = ((TextView) getActivity().findViewById(RESIDX));

            ansx.setBackgroundColor(Color.parseColor("#f6edc9"));
            ansx.setTextColor(getResources().getColor(R.color.answerRegularFont));

            ansx.invalidate();
        }
    }

    /**
     * Confirmation for the exit button. Confirming records the current word as missed before
     * leaving, and cancelling does nothing.
     */
    private void returnToExams() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Test'ten çıkmak üzeresiniz!");
        builder.setMessage("Teste devam ederseniz, test sonunda, bilemediğiniz kelimeleri e-posta adresinize alabilirsiniz. Çıkmak istiyorsanız TAMAM'a basınız.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                AddWordToWrongies();
                GoToExamList();
            }
        });
        builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    /**
     * Passes the current question, with level and district, to HelperMethods.ControlAndAddWrongies
     * using MainActivity's db adapter; mainExam must not be empty.
     */
    private void AddWordToWrongies() {

        HelperMethods.ControlAndAddWrongies(((MainActivity)getActivity()).dbProcessAdapter,mIdLevel,mIdDistrict,mainExam.get(0));
    }

    /**
     * Moves the quiz on from the head question, using isCorrect from OnClickManager, or false when
     * continue was pressed without answering.
     */
    private void nextAction() {

        TestInTime current=mainExam.get(0);

        if (!isCorrect) {

            //continue to next answer
            //---add current word to wrong array list. Do not add same word dublicately
            if (!isWrongAnswerExist(current.getWordNumber())) {

                wrongAnswers.add(current.getWordNumber());
            }
            //---add current word on end of mainExams array. It will again fall on you
            mainExam.add(current);
            AddWordToWrongies();
        } else {

            // The last question was answered correctly, so the results go to MainActivity and the
            // report replaces this fragment; the return skips the removal, so mainExam keeps its
            // final element.
            if (mainExam.size()==1) {

                MainActivity mainActivity=(MainActivity)getActivity();
                mainActivity.setWrongAnswerForResult(wrongAnswers);
                mainActivity.setTestName("Test"+mParam2);
                mainActivity.setQuestionCount(queCount);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                FragmentExamReport fer =FragmentExamReport.newInstance();

                ft.replace(R.id.container,fer);
                ft.commit();

                return;
            }
        }
        //---delete this row from mainExam
        mainExam.remove(0);
        //prepare interface for the next question
        prepareInterface();
    }

    /**
     * Linear check of wrongAnswers for the given word number, used by nextAction before adding it.
     */
    private boolean isWrongAnswerExist(String wordNumber) {

        boolean ret=false;
        for(String s:wrongAnswers) {

            if (s==wordNumber) {

                ret=true;
                break;
            }
        }

        return  ret;
    }

    /**
     * Clears the per-question state before a new question is shown.
     */
    private void manageLogics() {

        flag = false;
        isCorrect =false;
        isSelected =false;
    }

    /**
     * Makes the root view focusable and focused so that it receives key events.
     */
    private void ManageBackButton(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // every key event other than ACTION_DOWN is consumed
                if( event.getAction() != KeyEvent.ACTION_DOWN ){
                    return true;
                }
                // Back shows the same exit confirmation as returnToExams but does not record the
                // current word; returning false leaves the key event unconsumed.
                if( keyCode == KeyEvent.KEYCODE_BACK ){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Test'ten çıkmak üzeresiniz!");
                    builder.setMessage("Teste devam ederseniz, test sonunda, bilemediğiniz kelimeleri e-posta adresinize alabilirsiniz. Çıkmak istiyorsanız TAMAM'a basınız.");
                    builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            GoToExamList();
                        }
                    });
                    builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                return false;
            }
        });
    }

}
