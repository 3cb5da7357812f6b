/*
 * Shows the score screen at the end of a test and lets the user email a report of it. When the
 * view is created, PrepareInterface reads the wrong answers, question count and test name from the
 * hosting AppContentActivity. It computes a 0–100 score, picks a description for it, fills in the
 * name and mail saved in the "net.garrerex.app" preferences and, for unpaid installs, shows ads.
 * SendMail validates the two fields, saves them, shows a progress dialog and posts the report with
 * Volley; CalculateResponse or the error listener then dismisses that dialog and shows an alert
 * that leads back to ActualTestList. The back key goes through ReturnToExamList, which may first
 * ask for confirmation.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.CustomRequest;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.FreeUsage;
import net.garrerex.almancak.pojo.MailParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ActualExamReport extends Fragment {

    /**
     * Bundle keys under which newInstance stores the five string arguments that onCreate reads
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_IDDISTRICT = "idDistrict";
    private static final String ARG_IDLEVEL = "idLevel";
    private static final String ARG_LEVELNAME = "levelName";
    private String mParam1;
    private String mParam2;
    private String mIdDistrict;
    private String mIdLevel;
    private String mLevelName;

    /**
     * Root view inflated in onCreateView; PrepareInterface, SendMail and the key listener all look
     * up widgets through it, so it must be set before any of them run.
     */
    private View view;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * Filled by PrepareInterface, or lazily by ReturnToExamList if it is still null there.
     */
    private SharedPreferences prefs;
    private MediaPlayer mediaPlayer;
    /**
     * Created and shown by SendMail; the response, error and no-connection paths all call dismiss
     * on it, so they rely on SendMail having run first.
     */
    private ProgressDialog nDialog;
    private String mName;
    private String mMail;
    private String mPointDescription;
    private String mWrongAnswers;
    private String mTestPoint;
    private String mTestName;
    private String mSenderName;
    private String mSenderMail;
    /**
     * Becomes true once a valid send is attempted; while true, ReturnToExamList skips its
     * confirmation dialog.
     */
    private boolean isSendToEmail = false;
    public ActualExamReport() {
        // Required empty public constructor
    }
    /**
     * Arguments go into a Bundle rather than constructor fields because the system recreates
     * fragments through the empty constructor and restores only the arguments.
     */
    public static ActualExamReport newInstance(String param1, String param2, String idDistrict, String idLevel, String levelName) {
        ActualExamReport fragment = new ActualExamReport();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_IDDISTRICT, idDistrict);
        args.putString(ARG_IDLEVEL, idLevel);
        args.putString(ARG_LEVELNAME, levelName);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all five fields stay null, and returnExamList passes those nulls on to
        // ActualTestList.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mIdDistrict = getArguments().getString(ARG_IDDISTRICT);
            mIdLevel = getArguments().getString(ARG_IDLEVEL);
            mLevelName = getArguments().getString(ARG_LEVELNAME);
        }
        // The shared request queue is fetched once here and used by both send methods.
        volleySingleton= VolleySingleton.getInstance();
        requestQueue= volleySingleton.getRequestQueue();
        // Needed so that onCreateOptionsMenu is called for this fragment at all.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the menu built by the host; that menu must hold at least one
        // item, or getItem throws.
        menu.getItem(0).setVisible(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_actual_exam_report, container, false);
        // Gives the root view focus so that its key listener receives the back key.
        ManageBackButton(view);
        mediaPlayer = new MediaPlayer();
        HelperMethods.ManageVoices(view);
        // The volume frame only toggles the sound image through HelperMethods; playback itself is
        // handled elsewhere.
        FrameLayout frm = (FrameLayout) view.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(view);
            }
        });
        // Must run after the inflate above, since it reads its widgets through the view field.
        PrepareInterface();
        Button contButton = (Button) view.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMail();
            }
        });
        // The on-screen return button goes straight to the list, without the confirmation that the
        // back key may show.
        Button returnButton = (Button) view.findViewById(R.id.btnReturnExam);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnExamList();
            }
        });
        EditText editMail = (EditText) view.findViewById(R.id.txtUserMail);
        editMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // Masking drops the flag bits so only the action number is compared;
                // IME_ACTION_DONE combined with IME_FLAG_NO_EXTRACT_UI still matches the DONE
                // case.
                int result = actionId & EditorInfo.IME_MASK_ACTION;

                switch (result) {
                    
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        //hide virtual keyboard
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before sending, so whichever dialog SendMail
                        // opens appears without it.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        SendMail();
                        break;
                    
                    default:
                        break;
                }
                // Returning false lets the editor also run its default handling for the action.
                return false;
            }
        });
        return view;
    }

    /**
     * Confirms leaving the report. "ReturnExamAlert" is only read once "pref" exists, which both
     * the send path and the "don't show again" path write. The dialog appears when that key is
     * empty and no send was attempted; otherwise the list opens at once.
     */
    private void ReturnToExamList() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        }
        String restoredText = prefs.getString("pref", null);
        String returnExamAlert = "";
        if (restoredText != null) {
            returnExamAlert = prefs.getString("ReturnExamAlert", "");
        }
        if ((returnExamAlert.isEmpty() && isSendToEmail==false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Test Listesine Dönüyorsunuz!");
            builder.setMessage("Yanlış yaptığınız soruları e-posta adresinize liste halinde alabilirsiniz. Almak isterseniz \"GÖNDER\" butonuna basmanız yeterlidir. Çıkmak istediğinize emin misiniz? ");
            // The positive button only closes the dialog, which leaves the user on the report
            // screen.
            builder.setPositiveButton("İPTAL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });        
            builder.setNegativeButton("DÖN VE BİR DAHA GÖSTERME", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReturnExamListWithNoBox();
                }
            });
            builder.show();
        } else {
            returnExamList();
        }
    }

    private void ReturnExamListWithNoBox() {
        // "pref" is written as well, because ReturnToExamList ignores "ReturnExamAlert" while
        // "pref" is absent; with "NO_SHOW" stored, the confirmation is skipped on later visits.
        SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE).edit();
        prefEdit.putString("pref", "OK");
        prefEdit.putString("ReturnExamAlert", "NO_SHOW");
        prefEdit.apply();
        returnExamList();
    }

    private void returnExamList() {
        HelperMethods.PlayBack(mediaPlayer);
        // Replaces whatever occupies R.id.container, so this report fragment is removed and the
        // list slides in from the left.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Arguments are passed in the order level id, level name, district id, taken from this
        // fragment's own arguments.
        ActualTestList ct = ActualTestList.newInstance(mIdLevel,mLevelName ,mIdDistrict);
        ft.replace(R.id.container,ct);
        ft.commit();
    }
    /**
     * Posts the report as a JSON body with the keys name, mail, wrongNumbers, point, desc and
     * testName. Success goes to CalculateResponse; any Volley error dismisses the progress dialog
     * and shows OperationFailed.
     */
    public void sendJsonRequest(MailParams paro) {
        String url = "http://service.example/Service1.svc/Rest/SendToVisitor";
        HashMap<String, String> VisitorInfo = new HashMap<>();
        VisitorInfo.put("name", paro.getName());
        VisitorInfo.put("mail", paro.getMail());
        VisitorInfo.put("wrongNumbers", paro.getWrongNumbers());
        VisitorInfo.put("point", paro.getPoint());
        VisitorInfo.put("desc", paro.getDesc());
        VisitorInfo.put("testName", paro.getTestName());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(VisitorInfo),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Callbacks can arrive after the fragment is detached, when getActivity
                        // returns null and building an alert would fail, so such results are
                        // dropped.
                        if (!isAdded()) return;
                        CalculateResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                nDialog.dismiss();
                OperationFailed();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("User-agent", "My useragent");
                return headers;
            }

        };
        // One attempt with a 60000 ms socket timeout and zero retries, so a slow server produces a
        // single error after a minute instead of the POST being sent again.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        requestQueue.add(jsonObjReq);
    }
    /**
     * Sends the same six fields through CustomRequest with the listeners built below; its success
     * path also ends in CalculateResponse.
     */
    public void sendCustomRequest(MailParams paro) {
        String url = "http://service.example/Service1.svc/Rest/SendToVisitor";
        Map<String, String> VisitorInfo = new HashMap<>();
        VisitorInfo.put("name", paro.getName());
        VisitorInfo.put("mail", paro.getMail());
        VisitorInfo.put("wrongNumbers", paro.getWrongNumbers());
        VisitorInfo.put("point", paro.getPoint());
        VisitorInfo.put("desc", paro.getDesc());
        VisitorInfo.put("testName", paro.getTestName());

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, VisitorInfo, createSuccessListener(), createErrorListener());
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);


    }

    /**
     * Creates a new data request success listener
     */
    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                CalculateResponse(response);
            }
        };
    }
    /**
     * Creates a new data request error listener
     */
    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This error path only logs the message and leaves the progress dialog and screen
                // as they are.
                VolleyLog.d("  DENEME", "Error: " + error.getMessage());
            }
        };
    }
    /**
     * Counts as success only when "result" is present, not JSON null, and reads as the string
     * "200". getString coerces, so a numeric 200 also passes. An empty object, a missing key, any
     * other code or a JSONException all lead to OperationFailed.
     */
    private void CalculateResponse(JSONObject response) {
        // Dismissed first so the following alert is not layered under or over the progress dialog.
        nDialog.dismiss();
        try {
            boolean isProcessSucceded=false;
            if ((response != null && response.length() > 0) && response.has("result") && !response.isNull("result")) {
                String resultCode = response.getString("result");
                if ("200".equals(resultCode)) {
                    isProcessSucceded = true;
                }
            }
            if (isProcessSucceded) {
                MailSuccess();
            } else {
                OperationFailed();
            }
        } catch (JSONException e1) {
            OperationFailed();
        }
    }
    private void MailSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Başarılı!");
        builder.setMessage("Bilemediğiniz kelimeler ve test puanınız e-posta adresinize gönderilmiştir.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnExamList();
            }
        });
        builder.show();
    }

    /**
     * Reached from SendMail when no network is found. "TAMAM" calls SendMail again, which re-reads
     * the fields and retries; the negative button returns to the test list.
     */
    private void NoConnection() {
        nDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("İnternet Hatası!");
        builder.setMessage("Yanlış kelimeleri e-posta adresinize alabilmeniz için telefonunuzun internete bağlı olması gerekir.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SendMail();
            }
        });
        builder.setNegativeButton("TEST LİSTESİNE DÖN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnExamList();
            }
        });        
        builder.show();
    }
    /**
     * Every failure ends on the test list once the user taps the only button.
     */
    private void OperationFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("HATA!");
        builder.setMessage("İşlem sırasında bir hata meydana geldi ve şu aşamada size bir e-posta gönderemiyoruz. Bu durum için sizden özür dileriz.");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnExamList();
            }
        });
        builder.show();
    }
    /**
     * Fills the report screen. For unpaid installs the banner container becomes visible only after
     * an ad loads. The interstitial is shown, and the banner loaded, only when the interstitial is
     * already loaded and either no "WholeSale" free-usage record exists or that record is unpaid.
     * An existing record also shows its firm name.
     */
    public void PrepareInterface() {
        if (HelperMethods.isAppPaid() == false) {            
            final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adContainer);
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            
            InterstitialAd ad = ((AppContentActivity) getActivity()).getmInterstitialAd();
            FreeUsage usage = HelperMethods.getFreeUsageData((((AppContentActivity) getActivity()).dbProcessAdapter),"WholeSale");
            if (usage.getIsExist() == 0) {
                if (ad.isLoaded()) {
                    ad.show();
                    mAdView.loadAd(adRequest);
                }
            } else {
                LinearLayout lnLayout = (LinearLayout) view.findViewById(R.id.lnFreeUsageFirst);
                lnLayout.setVisibility(View.VISIBLE);
                TextView txtLayout = (TextView) view.findViewById(R.id.txtUsageFirst);
                txtLayout.setText(usage.getFirmName());
                if (usage.getIsPaid() == 0) {
                    if (ad.isLoaded()) {
                        ad.show();
                        mAdView.loadAd(adRequest);
                    }
                }
            }
        }
        AppContentActivity acti = (AppContentActivity) getActivity();
        ArrayList<String> wrongAnswering = acti.getWrongAnswerForResult();
        int questionCount = acti.getQuestionCount();
        int wrongAnsw = wrongAnswering.size();        
        // Integer division: 3 wrong of 20 gives 100 - 300/20 = 85, and 1 wrong of 3 gives 100 -
        // 100/3 = 100 - 33 = 67. The host must report a non-zero question count.
        int result = 100 - ((100 * wrongAnsw) / questionCount);
        mWrongAnswers = "";
        // Joins the wrong answers with commas and no trailing separator, so ["4","9"] becomes
        // "4,9" and an empty list gives "".
        for (int i = 0; i<wrongAnswering.size(); i++){
            mWrongAnswers = mWrongAnswers + (mWrongAnswers.length()>0?",":"") + wrongAnswering.get(i);
        }
        mTestName = acti.getTestName();
        mPointDescription = getPointDescription(result);
        mTestPoint = result + "";
        TextView txtExamPoint = (TextView) view.findViewById(R.id.txtPoint);
        TextView txtPointDescription = (TextView) view.findViewById(R.id.txtPointDesc);
        txtPointDescription.setText(mPointDescription);
        txtExamPoint.setText(mTestPoint);
        // Kept in the field so ReturnToExamList can reuse it.
        prefs = acti.getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);
        // The saved name and mail are only read once "pref" has been written; before that mName
        // and mMail stay null and the fields show empty.
        if (restoredText != null) {
            mName = prefs.getString("name", "");
            mMail = prefs.getString("mail", "");
        }
        TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        txtUserName.setText(mName);
        TextView txtUserMail = (TextView) view.findViewById(R.id.txtUserMail);
        txtUserMail.setText(mMail);
    }
    /**
     * Maps a score to one of seven messages using the inclusive upper bounds 25, 40, 55, 70, 85,
     * 95 and 100. For example, 85 falls in the band ending at 85 and 86 in the next one. Negative
     * scores fall in the first band, and anything above 100 gets an empty string.
     */
    private String getPointDescription(int point) {
        String returnee = "";
        if (point <= 25){
            returnee = "Sınav puanınız çok düşük. Önünüzde uzun yol var. Tekrar tekrar bu testi çözmenizi öneriyoruz.";
        } else if (point > 25 && point <=40){
            returnee = "Sınav puanınız düşük. Kelimeleri öğrenmek için testi tekrarlamaya devam edin.";
        }else if (point > 40 && point <=55){
            returnee = "Sınav puanınız düşük. Kelimeleri öğrenmek için çalışmaya devam edin.";
        }else if (point > 55 && point <=70){
            returnee = "Sınav puanınız düşük sayılmaz fakat çalışmaya devam edin.";
        }else if (point > 70 && point <=85){
            returnee = "Sınav puanınız fena değil fakat yeni testlere geçmeden puanınızı yükseltmelisiniz.";
        }else if (point > 85 && point <=95){
            returnee = "Sınav puanınız gerçekten yeterli fakat daha fazlasını öğrenmek için neden vazgeçesiniz? 100'ü görmelisiniz.";
        }else if (point > 95 && point <=100){
            returnee = "Tebrikler, sabrınızın ve çalışmalarınızın meyvesini toplamaya başladınız. Başka testlere devam...";
        }
        return returnee;
    }
    /**
     * Shows a fixed notice dialog through the fragment manager, tagged like the validation
     * warning.
     */
    public void ServerProcessSucceded() {
        FragmentManager fm = getFragmentManager();
        UnderstandDialogWithoutLayoutFragment.newInstance("Uyarı", "Başarıyla gitti ve geldi").show(fm, "Uyarı");
    }
    /**
     * Validates, then sends. Each problem appends a message, separated by "\r\n", so an empty name
     * and an invalid address give a two-line warning. An empty address is reported instead of an
     * invalid one, never both. Values are trimmed before they are checked, stored and sent.
     */
    public void SendMail() {
        boolean isError = false;
        String message = "";
        EditText edtName = (EditText) view.findViewById(R.id.txtUserName);
        EditText edtMail = (EditText) view.findViewById(R.id.txtUserMail);
        String userName = edtName.getText().toString();
        String userMail = edtMail.getText().toString();
        if (TextUtils.isEmpty(userName.trim())) {
            isError = true;
            message = message + (message.length()>0?"\r\n":"") + "Adınızı yazınız";
        }

        if (TextUtils.isEmpty(userMail.trim())) {
            isError = true;
            message = message + (message.length()>0?"\r\n":"") + "E-posta adresinizi yazınız";
        } else if (HelperMethods.isValidEmail(userMail.trim()) == false) {
            isError = true;
            message = message + (message.length()>0?"\r\n":"") + "Lütfen geçerli bir e-posta adresi yazınız.";
        }
        if (isError) {
            FragmentManager fm = getFragmentManager();
            UnderstandDialogWithoutLayoutFragment.newInstance("Uyarı", message).show(fm, "Uyarı");

        } else {
            // Created before the request is queued because every callback path dismisses it. Being
            // cancelable, the user can close it while the request keeps running.
            nDialog = new ProgressDialog(getActivity());
            nDialog.setMessage("Gönderiliyor..");
            nDialog.setTitle("Test raporunuzu e-postanıza gönderirken lütfen bekleyiniz...");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
            // Name and mail are saved together with "pref" even if the send later fails, so they
            // are prefilled next time.
            SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE).edit();
            prefEdit.putString("pref", "OK");
            prefEdit.putString("name", userName.trim());
            prefEdit.putString("mail", userMail.trim());
            prefEdit.apply();    
            // Set before the network check, so the back-key confirmation is skipped from now on
            // even when no request went out.
            isSendToEmail = true;
            MailParams mailer = new MailParams();
            mailer.setDesc(mPointDescription);
            mailer.setMail(userMail.trim());
            mailer.setName(userName.trim());
            mailer.setPoint(mTestPoint);
            mailer.setTestName(mTestName);
            mailer.setWrongNumbers(mWrongAnswers);
            if (HelperMethods.isNetworkAvailable(getActivity())) {
                sendJsonRequest(mailer);
            } else {
                NoConnection();
            }
        }
    }
    /**
     * Down events of the back key run ReturnToExamList and return false, so the event is not
     * marked handled. Every non-down event returns true and is consumed here.
     */
    private void ManageBackButton(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() != KeyEvent.ACTION_DOWN ) {
                    return true;
                }
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    ReturnToExamList();
                    return false;
                }
                return false;
            }
        });
    }

}
