/*
 * Collects a firm code and password, sends them with the device id to a remote unlock service, and
 * reports the outcome. The continue button runs OpenApp. OpenApp checks the two fields and then
 * shows a warning dialog, shows a no-connection dialog, or calls sendJsonRequest. The request's
 * success and error callbacks both lead into CalculateResponse. CalculateResponse closes the
 * progress dialog that sendJsonRequest stored in nDialog, then picks OperationSuccess or
 * OperationFailed from the return code. The back key and the return button swap this fragment for
 * ActualFirstPage, while a successful unlock restarts into ActualMainPageActivity.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.ActualMainPageActivity;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.fragments.Dialogs.UnderstandDialogWithoutLayoutFragment;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.UnlockApp;
import net.garrerex.almancak.pojo.UnlockFirm;

import org.json.JSONObject;

public class ActualFreeUsage extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private MediaPlayer m;
    private View view;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    /**
     * Created by sendJsonRequest and dismissed in CalculateResponse, so CalculateResponse expects
     * a request to have been sent first.
     */
    private ProgressDialog nDialog;

    /**
     * Both strings go into the argument bundle so they survive the fragment being re-created;
     * onCreate reads them back.
     */
    public static ActualFreeUsage newInstance(String param1, String param2) {
        ActualFreeUsage fragment = new ActualFreeUsage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ActualFreeUsage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The shared request queue is fetched once here and reused by every unlock attempt from
        // this fragment.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the host's options menu on this screen. setHasOptionsMenu(true)
        // in onCreate is what makes this callback run, and it expects the menu to hold at least
        // one item.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because OpenApp later looks up the two input fields from this view.
        view = inflater.inflate(R.layout.fragment_actual_free_usage, container, false);
        Button contButton = (Button) view.findViewById(R.id.contButton);
        contButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenApp();
            }
        });

        Button returnButton = (Button) view.findViewById(R.id.btnReturnExam);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             GoToFirstPagex();
            }
        });

        ManageBackButton(view);

        return view;
    }

    private void ManageBackButton(View view) {
        // The root must be focusable and hold focus, otherwise key events never reach the listener
        // below and the back key goes to the activity instead.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Only the key release navigates; the press returns false, so one back tap
                    // starts a single fragment transaction.
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        GoToFirstPagex();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void OpenApp() {
        boolean isError = false;
        String message = "";
        EditText edtFirmCode = (EditText) view.findViewById(R.id.txtFirmCode);
        EditText edtPass = (EditText) view.findViewById(R.id.txtPass);
        String firmCode =edtFirmCode.getText().toString();
        String pass =edtPass.getText().toString();
        // Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(firmCode.trim())) {
            isError = true;
            // A CRLF is added only when a message is already present. Both fields empty gives two
            // lines, and one empty field gives a single line with no leading break.
            message = message + (message.length() > 0 ? "\r\n" : "") + "Kurs kodunu yazınız";
        }
        if (TextUtils.isEmpty(pass.trim())) {
            isError = true;
            message = message + (message.length() > 0 ? "\r\n" : "") + "Size verilen Parolayı yazınız";
        }

        if (isError) {
            FragmentManager fm =  getFragmentManager();
            UnderstandDialogWithoutLayoutFragment.newInstance("Uyarı", message).show(fm, "Uyarı");
        } else {
            UnlockApp app = new UnlockApp();
            app.setFirmCode(firmCode);
            app.setPassCode(pass);
            String deviceId = HelperMethods.getDeviceId(getActivity());
            app.setDeviceId(deviceId);
            // Without a connection no request is queued. NoConnection's retry button reruns
            // OpenApp, which reads the fields again and checks the network again.
            if (HelperMethods.isNetworkAvailable(getActivity())) {
                sendJsonRequest(app);
            } else {
                NoConnection();
            }
        }
    }

    public void sendJsonRequest(UnlockApp paro){
        // Each call makes a new progress dialog and stores it in nDialog for CalculateResponse to
        // dismiss. It is cancelable, so the user can close it while the request keeps running.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("İşleminiz yapılıyor..");
        nDialog.setTitle("Kontrol ediliyor, lütfen bekleyiniz...");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        String url = "https://rest.wordquiz.example/Service1.svc/Rest/TryUnlockApp";
        HashMap<String, String> ComInfo = new HashMap<>();
        ComInfo.put("firmCode", paro.getFirmCode());
        ComInfo.put("passCode", paro.getPassCode());
        ComInfo.put("deviceId", paro.getDeviceId());
        // With a non-null JSON body this Volley constructor sends a POST. The body carries
        // firmCode, passCode and deviceId as string fields.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                new JSONObject(ComInfo),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        CalculateResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("  DENEME", "Error: " + error.getMessage());
                // A network error is turned into a null response so CalculateResponse builds its
                // generic failure.
                CalculateResponse(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Makes the request declare a UTF-8 JSON body.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        int socketTimeout = 60000;
        // 60 second socket timeout, zero retries and backoff multiplier 1. The request is tried
        // once and gives up if no response arrives within that timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        jsonObjReq.setRetryPolicy(policy);
        requestQueue.add(jsonObjReq);
    }
    private void NoConnection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("İnternet Hatası!");
        builder.setMessage("Yanlış kelimeleri e-posta adresinize alabilmeniz için telefonunuzun internete bağlı olması gerekir.");
        builder.setPositiveButton("TEKRAR DENE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retry runs the whole OpenApp path again rather than resending, so any edits to
                // the fields are picked up.
                OpenApp();
            }
        });

        builder.setNegativeButton("GERİ DÖN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GoToFirstPagex();
            }
        });

        builder.show();
    }

    /**
     * Plays the back sound, then replaces the container's fragment with a fresh ActualFirstPage
     * that slides in from the left.
     */
    private void GoToFirstPagex() {
        HelperMethods.PlayBack(m);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ActualFirstPage fem = ActualFirstPage.newInstance("", "");
        ft.replace(R.id.container, fem);
        ft.commit();
    }

    /**
     * Used after a successful unlock. Starts ActualMainPageActivity with value "1" and an empty
     * name, then finishes the current activity so the app continues from the main page.
     */
    private void GoToFirstPage() {
        HelperMethods.PlayBack(m);
        Bundle sendBundle = new Bundle();
        sendBundle.putString("value", "1");
        sendBundle.putString("name", "");
        Intent i = new Intent(getActivity(), ActualMainPageActivity.class);
        i.putExtras(sendBundle);
        startActivity(i);
        getActivity().finish();
    }

    private void CalculateResponse(JSONObject response) {
        // Dismissed first so the progress dialog closes on every outcome: success, failure code,
        // or network error.
        nDialog.dismiss();

        // A network error (null) and an empty JSON object both become a locally built failure with
        // return code 400.
        if (response == null || response.length() <= 0) {
            UnlockFirm firma = new UnlockFirm();
            firma.setError("İşleminiz sırasında bir hata oluştu.");
            firma.setReturnCode(400);
            OperationFailed(firma);
        } else {
            UnlockFirm firmUnlock = Parser.parseUnlock(response);
            // Only a parsed return code of 200 counts as success. Any other code is shown in the
            // title together with the parsed error text.
            if (firmUnlock.getReturnCode() == 200) {
                OperationSuccess(firmUnlock);
            } else {
                OperationFailed(firmUnlock);
            }
        }
    }

    private void OperationSuccess(UnlockFirm firmUnlock) {
        // Stores the unlock through the host activity's database adapter before showing the
        // dialog. The cast requires the host to be an AppContentActivity.
        HelperMethods.InsertOrUpdateFreeLicence(((AppContentActivity) getActivity()).dbProcessAdapter, firmUnlock);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Tebrikler!");
        builder.setMessage("Uygulamayı başarıyla tam sürüme yükselttiniz. Tam sürümü kullanabilmek uygulamanızı yeniden başlatmanız gerekmektedir.");
        // The only button restarts through GoToFirstPage, which leaves the activity, rather than
        // GoToFirstPagex, which stays in it.
        builder.setPositiveButton("YENİDEN BAŞLAT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GoToFirstPage();
            }
        });

        builder.show();

    }

    private void OperationFailed(UnlockFirm firmUnlock) {
        // Skips the dialog once the fragment is detached, because getActivity() then returns null
        // and the builder has no context.
        if (!isAdded()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Hata Kodu: "+firmUnlock.getReturnCode());
        builder.setMessage(firmUnlock.getError());
        // Empty handler; the AlertDialog closes itself when the button is pressed.
        builder.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }
}
