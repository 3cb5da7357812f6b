/*
 * Shows a contact form that prefills the user's name and mail from shared preferences, checks
 * name, mail and message, then posts them as JSON through Volley and reports the outcome in
 * dialogs. onCreateView inflates the layout and hands it to PrepareInterface, which wires the
 * buttons, checkbox, sound toggle, back key and an ad. SendMail creates the progressDialog field,
 * saves name and mail, and either sends the request or shows a retry dialog when offline.
 * NoConnection, the error listener and CalculateResponse each dismiss that dialog. Leaving the
 * screen through the return button, the back key, the offline dialog's back button or the success
 * dialog calls GoToFirstPage, which replaces the container with ActualFirstPage.
 */
package net.garrerex.almancak.fragments;

import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.CommunicationParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ActualCommunication extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View mView;
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    private String mMail, mName;


    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;

    private boolean isSendToEmail = false;

    public ActualCommunication() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment ActualCommunication.
     */


    public static ActualCommunication newInstance(String param1, String param2) {
        // The arguments bundle is kept by the framework when the fragment is recreated, and
        // onCreate reads both values back from it.
        ActualCommunication fragment = new ActualCommunication();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The queue is fetched once per onCreate and reused by every sendJsonRequest call.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        // Without this flag onCreateOptionsMenu would never be called, so the menu item below
        // would stay visible.
        setHasOptionsMenu(true);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the menu built by the host, so the menu must already hold at
        // least one item or getItem throws.
        MenuItem mi = menu.getItem(0);
        mi.setVisible(false);
    }

    private void PrepareInterface() {
        // mView must already be inflated, which is why onCreateView assigns it before calling this
        // method.
        ManageBackButton();
        // Kept in a field so GoToFirstPage can pass the same player to PlayBack.
        mediaPlayer = new MediaPlayer();
        HelperMethods.ManageVoices(mView);
        FrameLayout frm = (FrameLayout) mView.findViewById(R.id.volume_on_off);

        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(mView);
            }
        });

        final Button contButton = (Button) mView.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendMail();
            }
        });

        CheckBox sendBox = (CheckBox) mView.findViewById(R.id.formCheckbox);
        sendBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change of the checkbox, checked or unchecked, closes the soft keyboard.
                HideKeyboard();
            }
        });

        final Button returnButton = (Button) mView.findViewById(R.id.btnReturnExam);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GoToFirstPage();
            }
        });

        // The cast assumes the host is AppContentActivity, and the preference file name must match
        // the one SendMail writes.
        prefs = ((AppContentActivity) getActivity()).getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);
        // The "pref" key is written only by a submit that passed the checks, so before that mName
        // and mMail stay null.
        if (restoredText != null) {
            mName = prefs.getString("name", "");
            mMail = prefs.getString("mail", "");

        }

        // The same view id is read back as an EditText in SendMail, so the restored text is what
        // gets checked and sent.
        TextView txtUserName = (TextView) mView.findViewById(R.id.txtUserName);
        txtUserName.setText(mName);
        TextView txtUserMail = (TextView) mView.findViewById(R.id.txtUserMail);
        txtUserMail.setText(mMail);

        final LinearLayout adContainer = (LinearLayout) mView.findViewById(R.id.adContainer);
        AdView mAdView = (AdView) mView.findViewById(R.id.adView);
        // The container is shown only after an ad actually loads, so it stays hidden when no ad is
        // requested or loading fails.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        // Ads are requested only for unpaid installs. Paid installs leave the container hidden.
        if (!HelperMethods.isAppPaid()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_actual_communication, container, false);
        PrepareInterface();
        return mView;

    }

    private void SendMail() {
        // All failed checks are collected into one message, with CRLF placed between entries. For
        // example, an empty name plus a badly formed mail gives two lines in a single warning
        // dialog.
        boolean isError = false;
        String message = "";

        EditText edtName = (EditText) mView.findViewById(R.id.txtUserName);
        EditText edtMail = (EditText) mView.findViewById(R.id.txtUserMail);
        EditText edtMessage = (EditText) mView.findViewById(R.id.txtMessage);
        CheckBox formCheck = (CheckBox) mView.findViewById(R.id.formCheckbox);


        String userName = edtName.getText().toString();
        String userMail = edtMail.getText().toString();
        String userMessage = edtMessage.getText().toString();

        if (TextUtils.isEmpty(userName.trim())) {
            isError = true;
            message += (message.length() > 0) ? "\r\n" : "";
            message += "Adınızı yazınız";
        }
        if (TextUtils.isEmpty(userMail.trim())) {
            isError = true;
            message += (message.length() > 0) ? "\r\n" : "";
            message += "E-posta adresinizi yazınız";
        } else if (!HelperMethods.isValidEmail(userMail.trim())) {
            isError = true;
            message += (message.length() > 0) ? "\r\n" : "";
            message += "Lütfen geçerli bir e-posta adresi yazınız.";
        }

        if (TextUtils.isEmpty(userMessage.trim())) {
            isError = true;
            message += (message.length() > 0) ? "\r\n" : "";
            message += "Mesajınızı yazınız";
        }


        if (isError) {
            FragmentManager fm = getFragmentManager();
            UnderstandDialogWithoutLayoutFragment.newInstance("Uyarı", message).
                    show(fm, "Uyarı");
        } else {

            //showing spinner
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Gönderiliyor..");
            progressDialog.setTitle("Mesajınız gönderilirken lütfen bekleyiniz...");
            progressDialog.setIndeterminate(false);
            // A cancelable dialog can be closed with back, but the request already queued keeps
            // running and its listeners still fire.
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Trimmed name and mail are saved before the network check, so even an offline attempt
            // prefills the form next time.
            SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE).edit();
            prefEdit.putString("pref", "OK");
            prefEdit.putString("name", userName.trim());
            prefEdit.putString("mail", userMail.trim());
            prefEdit.apply();

            isSendToEmail = true;

            //Bu noktada kontrolleri yaptık gönderiyoruz mesajımızı.
            CommunicationParams comParams = new CommunicationParams();
            // The untrimmed values are sent, unlike the trimmed ones saved to preferences.
            comParams.setName(userName);
            comParams.setMail(userMail);
            comParams.setMessage(userMessage);

            // The checkbox state travels as the strings "true" or "false", not as a boolean.
            if (formCheck.isChecked()) {
                comParams.setIsChecked("true");
            } else {
                comParams.setIsChecked("false");
            }

            if (HelperMethods.isNetworkAvailable(getActivity())) {
                sendJsonRequest(comParams);
            } else {
                NoConnection();
            }


        }

    }

    private void NoConnection() {
        // Dismisses the dialog made in SendMail. Retrying calls SendMail again, which rechecks the
        // fields and creates a fresh progress dialog.
        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("İnternet Hatası!");
        builder.setMessage("Yanlış kelimeleri e-posta adresinize alabilmeniz için telefonunuzun internete bağlı olması gerekir.");
        builder.setPositiveButton("TEKRAR DENE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SendMail();
            }
        });
        builder.setNegativeButton("GERİ DÖN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GoToFirstPage();
            }
        });
        builder.show();
    }

    public void sendJsonRequest(CommunicationParams params) {

        // Passing a non-null JSON body to this JsonObjectRequest constructor makes Volley send it
        // as a POST.
        String url = "https://rest.service.example/Service1.svc/Rest/GetUserMessage";
        HashMap<String, String> ComInfo = new HashMap<String, String>();
        ComInfo.put("name", params.getName());
        ComInfo.put("mail", params.getMail());
        ComInfo.put("message", params.getMessage());
        ComInfo.put("checkbox", params.getIsChecked());

        // The body carries the keys name, mail, message and checkbox built from the map above.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, new JSONObject(ComInfo),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the user has left the screen. The isAdded
                        // check stops getActivity from being used while the fragment is detached.
                        if (!isAdded()) return;
                        CalculateResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("  DENEME", "Error: " + error.getMessage());
                // The error is logged before the isAdded check, so it is recorded even when no
                // dialog can be shown.
                if (!isAdded()) return;
                progressDialog.dismiss();
                OperationFailed();
            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sets the JSON content type header on the request.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        int socketTimeout = 60000;//60 seconds
        // A 60000 ms timeout with 0 retries and a backoff of 1.0 means a single attempt that fails
        // after one minute without reply.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        jsonObjReq.setRetryPolicy(policy);
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }

    private void CalculateResponse(JSONObject response) {
        // The progress dialog is dismissed first, so it closes on both the success and the failure
        // path.
        progressDialog.dismiss();
        try {
            boolean isProcessSucceded = false;

            if ((response != null || response.length() > 0)) {
                if (response.has("result")) {
                    if (!response.isNull("result")) {
                        String resultCode = response.getString("result");
                        // Success needs a "result" key that is present, not null and whose string
                        // value equals "200". For example {"result":"200"} succeeds, while
                        // {"result":"500"} or a body without "result" fails.
                        if ("200".equals(resultCode)) {
                            isProcessSucceded = true;
                        }
                    }
                }
            }

            if (isProcessSucceded) {
                MailSuccess();
            } else {
                OperationFailed();
            }


        } catch (JSONException e) {
            OperationFailed();
        }


    }

    private void MailSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Başarılı!");
        // Pressing the button leaves the form through GoToFirstPage.
        builder.setMessage("Mesajınız iletilmiştir. En kısa sürede sizinle iletişime geçeceğiz. Sizi test listesine yönlendiriyoruz..");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GoToFirstPage();
            }
        });
        builder.show();
    }

    private void OperationFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("HATA!");
        builder.setMessage("İşlem sırasında bir hata meydana geldi ve şu aşamada mesajınızı alamıyoruz. Lütfen tekrar deneyiniz");
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The button only closes the dialog, so the filled form stays in place for another
                // try.
                ;
            }
        });
        builder.show();
    }

    private void GoToFirstPage() {
        // The sound is handed to HelperMethods before the fragment is swapped out.
        HelperMethods.PlayBack(mediaPlayer);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The animations must be set before replace to apply to this transaction.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        Fragment fem = ActualFirstPage.newInstance("", "");
        ft.replace(R.id.container, fem);
        // Nothing adds this transaction to the back stack, so it is not recorded there.
        ft.commit();
    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the root view, so it works whichever field currently holds the
        // keyboard.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }

    private void ManageBackButton() {
        // The root view must be focusable and hold focus to receive key events through this
        // listener.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the key-up of back is handled, so one press navigates once. Key-down and
                // other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    GoToFirstPage();
                    result = true;
                }
                return result;
            }
        });
    }
}
