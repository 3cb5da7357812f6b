/*
 * Shows a contact form where the user types a name, an email and a message, checks them, and posts
 * them as JSON to a remote service through the shared Volley request queue. onCreateView inflates
 * the layout and then calls PrepareInterface, which wires up the send button, the checkbox, the
 * back key and the ad, and fills in the name and email saved by an earlier valid submit. SendMail
 * collects every validation problem into one warning dialog. If there are none, it opens a
 * progress dialog, stores the name and email, and calls sendJsonRequest. Whether the request
 * succeeds or fails, the callback closes that progress dialog and shows a success or failure
 * alert, and the success alert's button swaps in the exam list.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.MainActivity;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.CommunicationParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCommunitionWithUs extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * mName and mMail are set only when the "pref" marker exists in preferences; otherwise they
     * stay null when written into the text views.
     */
    private String mName;
    private String mMail;
    private View mView;
    private String mParam1;
    private String mParam2;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    /**
     * nDialog is created in SendMail on each valid submit, and the Volley callbacks dismiss it, so
     * those callbacks depend on SendMail having run first.
     */
    private ProgressDialog nDialog;
    private boolean isSendToEmail = false;
    private SharedPreferences prefs;

    public FragmentCommunitionWithUs() {
        // Required empty public constructor
    }

    public static FragmentCommunitionWithUs newInstance(String param1, String param2) {
        FragmentCommunitionWithUs fragment = new FragmentCommunitionWithUs();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void PrepareView() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("İletişim Formu");
    }

    /**
     * Every lookup here goes through mView, so this must run only after onCreateView has inflated
     * it.
     */
    private void PrepareInterface() {

        ManageBackButton();

        Button contButton = (Button) mView.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMail();
            }
        });

        // Toggling the checkbox only hides the keyboard; its checked state is read later in
        // SendMail and sent to the server.
        CheckBox sendBox = (CheckBox) mView.findViewById(R.id.formCheckbox);
        sendBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                HideKeyboard();
            }
        });

        //Load Ads
        AdView mAdView = (AdView) mView.findViewById(R.id.adViewTest);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        PrepareView();

        setHasOptionsMenu(true);


        // This is the same preference file SendMail writes, and "pref" works only as a marker that
        // a name and email were stored.
        prefs = ((MainActivity) getActivity()).getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("pref", null);

        if (restoredText != null) {
            String name = prefs.getString("name", "");
            String mail = prefs.getString("mail", "");
            mName = name;
            mMail = mail;

        }


        TextView txtUserName = (TextView) mView.findViewById(R.id.txtUserName);
        txtUserName.setText(mName);

        TextView txtUserMail = (TextView) mView.findViewById(R.id.txtUserMail);
        txtUserMail.setText(mMail);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the activity's options menu; getItem(0) throws if the menu is
        // empty.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Taking the queue from the singleton puts this fragment's requests on the same queue the
        // exam list uses.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_fragment_communition_with_us, container, false);

        PrepareInterface();

        return mView;
    }

    /**
     * The name and email fields are looked up by the same ids that PrepareInterface filled, here
     * read as EditTexts.
     */
    private void SendMail() {
        boolean isError = false;
        String message = "";

        EditText edtName = (EditText) mView.findViewById(R.id.txtUserName);
        EditText edtMail = (EditText) mView.findViewById(R.id.txtUserMail);
        EditText edtMessage = (EditText) mView.findViewById(R.id.txtMessage);

        CheckBox formCheck = (CheckBox) mView.findViewById(R.id.formCheckbox);

        String userName = edtName.getText().toString();
        String userMail = edtMail.getText().toString();
        String userMessage = edtMessage.getText().toString();


        // Each failed check appends its text, with a CRLF in front only when message already holds
        // text; for example, an empty name plus an invalid email give the two lines in one dialog.
        if (TextUtils.isEmpty(userName.trim())) {
            isError = true;
            message = message + (message.length() > 0 ? "\r\n" : "") + "Adınızı yazınız";
        }

        if (TextUtils.isEmpty(userMail.trim())) {
            isError = true;
            message = message + (message.length() > 0 ? "\r\n" : "") + "E-posta adresinizi yazınız";
        } else {
            // The format check runs only for a non-empty address, so an empty email produces one
            // message, not two.
            if (HelperMethods.isValidEmail(userMail.trim()) == false) {
                isError = true;
                message = message + (message.length() > 0 ? "\r\n" : "") + "Lütfen geçerli bir e-posta adresi yazınız.";
            }
        }

        if (TextUtils.isEmpty(userMessage.trim())) {
            isError = true;
            message = message + (message.length() > 0 ? "\r\n" : "") + "Mesajınızı yazınız";
        }


        if (isError) {
            FragmentManager fm = getFragmentManager();
            UnderstandDialogWithoutLayoutFragment.newInstance("Uyarı", message).show(fm, "Uyarı");

        } else {

            nDialog = new ProgressDialog(getActivity());
            nDialog.setMessage("Gönderiliyor..");
            nDialog.setTitle("Mesajınız gönderilirken lütfen bekleyiniz...");
            nDialog.setIndeterminate(false);
            // Because the dialog is cancelable, the user can close it while the request keeps
            // running; the callbacks still call dismiss later.
            nDialog.setCancelable(true);
            nDialog.show();

            //Save All Info
            SharedPreferences.Editor prefEdit = getActivity().getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE).edit();
            prefEdit.putString("pref", "OK");
            prefEdit.putString("name", userName.trim());
            prefEdit.putString("mail", userMail.trim());
            prefEdit.apply();


            isSendToEmail = true;

            CommunicationParams comParams = new CommunicationParams();
            comParams.setName(userName);
            comParams.setMail(userMail);
            comParams.setMessage(userMessage);
            // The server receives the checkbox as the string "true" or "false", not as a JSON
            // boolean.
            if (formCheck.isChecked()) {
                comParams.setIsChecked("true");
            } else {
                comParams.setIsChecked("false");
            }
            sendJsonRequest(comParams);
        }

    }

    public void sendJsonRequest(CommunicationParams params) {

        String url = "http://rest.service-host.example/Service1.svc/Rest/GetUserMessage";

        // These four keys make up the JSON body; with a non-null body, Volley's JsonObjectRequest
        // sends a POST.
        HashMap<String, String> ComInfo = new HashMap<String, String>();
        ComInfo.put("name", params.getName());
        ComInfo.put("mail", params.getMail());
        ComInfo.put("message", params.getMessage());
        ComInfo.put("checkbox", params.getIsChecked());


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, new JSONObject(ComInfo),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A response may arrive after the fragment has been detached, and then
                        // getActivity would be null for the dialogs, so the handler returns early.
                        if (!isAdded()) return;
                        CalculateResponse(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("  DENEME", "Error: " + error.getMessage());
                if (!isAdded()) return;
                nDialog.dismiss();
                OperationFailed();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        // A 60-second timeout with 0 retries means exactly one attempt, which fails if no reply
        // comes within 60 seconds.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);


        // Adding request to request queue
        requestQueue.add(jsonObjReq);


    }

    /**
     * The result counts as success only when the "result" field exists, is not null, and reads as
     * the string "200"; getString also turns a numeric 200 into "200". Any other value, or a
     * JSONException, goes to OperationFailed.
     */
    private void CalculateResponse(JSONObject response) {

        nDialog.dismiss();

        try {
            boolean isProcessSucceded = false;


            if ((response == null && response.length() <= 0) || response.has("result") == false || response.isNull("result"))
                ;
            else {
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

        } catch (JSONException ex) {
            OperationFailed();
        }
    }

    /**
     * The success alert's only button leaves the form by calling returnExamList.
     */
    private void MailSuccess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Başarılı!");
        builder.setMessage("Mesajınız iletilmiştir. En kısa sürede sizinle iletişime geçeceğiz. Sizi test listesine yönlendiriyoruz..");

        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnExamList();
            }
        });

        builder.show();

    }

    /**
     * The button only closes the alert, so the form keeps its text and the user can press send
     * again.
     */
    private void OperationFailed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("HATA!");
        builder.setMessage("İşlem sırasında bir hata meydana geldi ve şu aşamada mesajınızı alamıyoruz. Lütfen tekrar deneyiniz");

        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Nothing
            }
        });

        builder.show();

    }

    /**
     * Replaces the container's content without adding to the back stack, so the back key does not
     * return to this form.
     */
    private void returnExamList() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fer = FragmentExamList.newInstance("", "");
        ft.replace(R.id.container, fer);
        ft.commit();
    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }

    /**
     * The root view is made focusable and given focus so that its key listener receives key
     * events. Non-down events are consumed by returning true; a back key-down opens the exam list
     * and returns false.
     */
    private void ManageBackButton() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();

        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    returnExamList();
                }
                return false;
            }
        });
    }
}
