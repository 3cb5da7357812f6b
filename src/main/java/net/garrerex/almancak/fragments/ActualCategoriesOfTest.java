/*
 * Shows the levels of one district as a clickable list, plus fixed rows for flashcards, the wrong
 * answers and going back. The rows come from the local database on the paid path or when a
 * free-usage record exists; otherwise ads are loaded, the network is checked, and the levels are
 * fetched as JSON with Volley and parsed. Both sources pass through a builder that keeps only the
 * district's levels and appends rows whose level ids are the values 7777, 9999 and 8888.
 * itemClicked switches on those ids to pick which fragment replaces the container. Any other id
 * opens that level's test list.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.adapters.LevelsAdapter;
import net.garrerex.almancak.db.Level;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.MyLinearLayoutManager;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.FreeUsage;

import org.json.JSONArray;

/**
 * Acts as the adapter's click listener, so itemClicked receives positions that index into
 * listLevels.
 */
public class ActualCategoriesOfTest extends Fragment implements LevelsAdapter.LevelsAdapterClickListener {
    private String mDistrictId;
    private String mDistrictName;
    private LevelsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the same list the adapter shows. SetAdapterList sets both together so that a clicked
     * position always maps to the right Level.
     */
    private ArrayList<Level> listLevels = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private TextView textVolleyError;
    /**
     * Created and shown in sendJsonRequest. It is dismissed in the error listener or by
     * getLevelData after a successful parse.
     */
    private ProgressDialog nDialog;
    private View layout;
    /**
     * Passed to the HelperMethods sound calls on forward and back navigation.
     */
    private MediaPlayer m;

    private static final String ARG_DISTRICTID = "districtId";
    private static final String ARG_DISTRICTNAME = "districtName";
    public ActualCategoriesOfTest() {
        // Required empty public constructor
    }

    /**
     * The values travel in the arguments Bundle rather than in fields so that they survive the
     * fragment being recreated. onCreate reads them back.
     */
    public static ActualCategoriesOfTest newInstance(String districtId, String districtName) {
        ActualCategoriesOfTest fragment = new ActualCategoriesOfTest();
        Bundle args = new Bundle();
        args.putString(ARG_DISTRICTID, districtId);
        args.putString(ARG_DISTRICTNAME, districtName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null. No real level then matches the district, and
        // only the fixed rows are built.
        if (getArguments() != null) {
            mDistrictId = getArguments().getString(ARG_DISTRICTID);
            mDistrictName = getArguments().getString(ARG_DISTRICTNAME);
        }
        // Without this call the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the host's menu. The menu must already hold at least one item,
        // or getItem(0) throws.
        MenuItem item=menu.getItem(0);
        item.setVisible(false);
    }

    /**
     * requestQueue must be set before this call, which PrepareScreenForFree does. The dialog is
     * cancelable, so the user can dismiss it while the request is still running.
     */
    private void sendJsonRequest(String url) {
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                "",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A response can arrive after the fragment is detached. At that point
                        // getActivity() is no longer usable for the database cast in
                        // getDataForFree.
                        if (!isAdded()) return;
                        getLevelData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        nDialog.dismiss();
                        HelperMethods.handleVolleyError(textVolleyError, error);
                    }
                }
        );
        // A maximum of 0 retries means one attempt of up to 60000 ms, so the backoff multiplier
        // never applies.
        int socketTimeout = 60000;//60 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_actual_categories_of_test, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListMain);
        textVolleyError = (TextView) layout.findViewById(R.id.textVolleyError);
        adapter = new LevelsAdapter(getActivity());
        adapter.setClickListener(ActualCategoriesOfTest.this);
        m = new MediaPlayer();
        HelperMethods.ManageVoices(layout);
        FrameLayout frm = (FrameLayout) layout.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(layout);
            }
        });
        // A vertical list with item spacing read from a resource integer, so the gap can change
        // without a code edit.
        LinearLayoutManager man =
                new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(man);
        int vertical_size = getResources().getInteger(R.integer.vertical_item_size);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(vertical_size));
        recyclerView.setAdapter(adapter);
        AdView mAdView =  (AdView) layout.findViewById(R.id.adView);

        // Three cases. Paid reads local data. Free with no usage record (getIsExist 0) loads ads
        // with the emulator as a test device and goes online. Free with a record goes to
        // PrepareForFreeUsage.
        if (HelperMethods.isAppPaid()) {
            PrepareForPaid();
        } else {
            // Requires the host to be AppContentActivity, because the cast fails otherwise.
            FreeUsage usage = HelperMethods.getFreeUsageData(((AppContentActivity) getActivity()).dbProcessAdapter,"WholeSale");
            if (usage.getIsExist() == 0) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                        .build();

                mAdView.loadAd(adRequest);
                PrepareScreenForFree();
            } else {
                PrepareForFreeUsage(usage);
            }
        }
        // Registered last, on the root layout, so the root takes focus and receives the back key.
        ManageBackButton(layout);
        return layout;
    }

    /**
     * A usage record with getIsPaid 0 still gets ads. In every case the firm name banner is shown,
     * and the levels come from the local database exactly as on the paid path.
     */
    private void PrepareForFreeUsage(FreeUsage usage) {
        if (usage.getIsPaid() == 0) {
            AdView mAdView =  (AdView) layout.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        LinearLayout lnFreeUsageFirst =(LinearLayout) layout.findViewById(R.id.lnFreeUsageFirst);
        lnFreeUsageFirst.setVisibility(View.VISIBLE);
        TextView txtLayout = (TextView) layout.findViewById(R.id.txtUsageFirst);
        txtLayout.setText(usage.getFirmName());
        PrepareForPaid();
    }

    private void PrepareForPaid() {
        // Reads the levels for mDistrictId through the host activity's database adapter. No
        // network request is made on this path.
        ArrayList<Level> listLevel = ((AppContentActivity) getActivity()).dbProcessAdapter.GetLevelData(mDistrictId);
        SetAdapterList(getDataForPaid(listLevel));
    }

    private void PrepareScreenForFree() {
        // When offline, KAPAT ends the process with System.exit(0). TEKRAR DENE calls this method
        // again, which checks the network again and may show the same dialog once more.
        if (!HelperMethods.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("İnternet Bağlantı Hatası");
            builder.setMessage("Uygulamanın ücretsiz versiyonunda testler online çözülebilmektedir. Bu yüzden cihazınızın internete bağlı olması gerekmektedir.");
            // Add the buttons
            builder.setPositiveButton("KAPAT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    System.exit(0);
                }
            });
            builder.setNegativeButton("TEKRAR DENE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PrepareScreenForFree();
                }
            });
            builder.show();
        } else {
            // The queue is obtained only here, which is why only this path may call
            // sendJsonRequest.
            volleySingleton = VolleySingleton.getInstance();
            requestQueue = volleySingleton.getRequestQueue();
            sendJsonRequest("http://service.example/Service1.svc/Rest/GetLevel");
        }
    }

    /**
     * Replaces the list reference rather than copying into it, so the adapter and itemClicked
     * share one list.
     */
    private void SetAdapterList(ArrayList<Level> data) {
        listLevels = data;
        adapter.setListLevelMenu(listLevels);
    }

    /**
     * Runs on the Volley response. It parses the array, builds the free list, and only then
     * dismisses the progress dialog.
     */
    public void getLevelData(JSONArray response) {
        ArrayList<Level> data = Parser.parseLevelJSON(response);
        SetAdapterList(getDataForFree(data));
        nDialog.dismiss();
    }

    /**
     * For example, if semiData holds three levels of this district and one of another, the first
     * keeps its id and the next two become "0000". The other district's level is dropped. Then
     * come 7777, 9999 when there are wrong answers, and 8888, for five or six rows in all. The
     * Level objects from semiData are changed in place.
     */
    public ArrayList<Level> getDataForFree(ArrayList<Level> semiData) {
        ArrayList<Level> data = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < semiData.size(); i++) {
            Level l = semiData.get(i);
            // Matches district ids case-insensitively here, while getDataForPaid uses exact
            // equals.
            if (l.getIdWordDisrict().equalsIgnoreCase(mDistrictId))
            {
                // only the first level of the district is open in the free version
                if (index > 0)
                    l.setIdWordLevel("0000");
                l.setIconId(R.drawable.level);
                l.setTitle(l.getStWordLevelName() + " Testleri");
                data.add(l);
                index++;
            }
        }
        // Flashcard row. Its level name is set to the district name, which ActualFlashcard later
        // receives.
        Level l2 = new Level();
        l2.setIconId(R.drawable.level);
        l2.setTitle("Kelime Kartları");
        l2.setStWordLevelName(mDistrictName);
        l2.setIdWordDisrict(mDistrictId);
        l2.setIdWordLevel("7777");
        data.add(l2);
        // The count of wrong answers comes from the local database even on the online path. For
        // example, a count of 5 adds the row "Yanlışlar: (5)", and a count of 0 adds no row.
        int wrongiesCount = HelperMethods.GetDistrictWrongiesCount(((AppContentActivity) getActivity()).dbProcessAdapter, mDistrictId);
        if (wrongiesCount > 0) {
            Level l3 = new Level();
            l3.setIconId(R.drawable.level);
            l3.setTitle("Yanlışlar: (" + wrongiesCount + ")");
            l3.setStWordLevelName(mDistrictName + " Seviyesindeki Yanlışlarınız");
            l3.setIdWordDisrict(mDistrictId);
            l3.setIdWordLevel("9999");
            data.add(l3);
        }
        // The back row reuses the l2 variable. Only its 8888 id matters, because a click on it
        // calls GoToFirst.
        l2 = new Level();
        l2.setIconId(R.drawable.geridon);
        l2.setTitle("< Geri Dön");
        l2.setStWordLevelName(mDistrictName + " Seviyesindeki Yanlışlarınız");
        l2.setIdWordDisrict(mDistrictId);
        l2.setIdWordLevel("8888");
        data.add(l2);
        return data;
    }

    /**
     * Same row layout as getDataForFree, but every matching level keeps its own id, so none is
     * shown as locked.
     */
    public ArrayList<Level> getDataForPaid(ArrayList<Level> semiData) {
        ArrayList<Level> data = new ArrayList<>();
        for (int i = 0; i < semiData.size(); i++) {
            Level l = semiData.get(i);
            if (l.getIdWordDisrict().equals(mDistrictId)) {
                l.setIconId(R.drawable.level);
                l.setTitle(l.getStWordLevelName() + " Testleri");
                data.add(l);
            }
        }
        Level l2 = new Level();
        l2.setIconId(R.drawable.level);
        l2.setTitle("Kelime Kartları");
        l2.setStWordLevelName(mDistrictName);
        l2.setIdWordDisrict(mDistrictId);
        l2.setIdWordLevel("7777");
        data.add(l2);
        int wrongiesCount = HelperMethods.GetDistrictWrongiesCount(((AppContentActivity) getActivity()).dbProcessAdapter, mDistrictId);
        if (wrongiesCount > 0) {
            Level l3 = new Level();
            l3.setIconId(R.drawable.level);
            l3.setTitle("Yanlışlar: (" + wrongiesCount + ")");
            l3.setStWordLevelName(mDistrictName + " Seviyesindeki Yanlışlarınız");
            l3.setIdWordDisrict(mDistrictId);
            l3.setIdWordLevel("9999");
            data.add(l3);
        }
        l2 = new Level();
        l2.setIconId(R.drawable.geridon);
        l2.setTitle("< Geri Dön");
        l2.setStWordLevelName(mDistrictName + " Seviyesindeki Yanlışlarınız");
        l2.setIdWordDisrict(mDistrictId);
        l2.setIdWordLevel("8888");
        data.add(l2);
        return data;
    }

    /**
     * Sets the forward slide animations before the switch. GoToFirst starts its own transaction
     * with the reverse ones.
     */
    @Override
    public void itemClicked(View view, int position) {
        Level l = listLevels.get(position);
        FragmentTransaction ft =
                getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // Dispatches on the level id string. A real level id equal to one of the fixed values
        // would be routed to that case instead of to the test list.
        switch (l.getIdWordLevel()) {
            // A locked level shows a dialog whose only button opens the full-version page. No
            // sound plays and no fragment change follows from this case itself.
            case "0000":
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Tam Sürüme Geçiş Yapın");
                builder.setMessage("Uygulamamızın Lite sürümünde sadece Başlangıç seviyesi A1 kelime testleri kullanıma açıktır. Tam sürüme geçerek, internete bağlı olmaksızın tüm kelime testlerine ulaşabilirsiniz.");
                builder.setNegativeButton("TAM SÜRÜMDE NELER VAR?", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GoToFullVersion();
                    }
                });
                builder.show();
                break;
            case "7777":
                HelperMethods.PlayClick(m);
                // Receives the district id, the row's level name (here the district name), the
                // district name, and "7777".
                ActualFlashcard cty = ActualFlashcard.newInstance(l.getIdWordDisrict(), l.getStWordLevelName(), mDistrictName, l.getIdWordLevel());
                ft.replace(R.id.container, cty);
                ft.commit();
                break;
            case "9999":
                HelperMethods.PlayClick(m);
                ActualWrongies ctx = ActualWrongies.newInstance(l.getIdWordDisrict(), l.getStWordLevelName(), mDistrictName);
                ft.replace(R.id.container, ctx);
                ft.commit();
                break;
            case "8888":
                GoToFirst();
                break;
            default:
                HelperMethods.PlayClick(m);
                // The argument order is level id, level name, district id, which differs from the
                // order used for the flashcard and wrongs fragments.
                ActualTestList ct = ActualTestList.newInstance(l.getIdWordLevel(), l.getStWordLevelName(), l.getIdWordDisrict());
                ft.replace(R.id.container, ct);
                ft.commit();
                break;
        }
    }

    /**
     * The view must be focusable in touch mode and hold focus, or its key listener is never
     * called.
     */
    private void ManageBackButton(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retVal=false;
                // Only ACTION_UP of the back key is consumed and handled. The matching down event
                // returns false, so GoToFirst runs once per press.
                if(event.getAction() == KeyEvent.ACTION_UP )
                {
                    if(keyCode==KeyEvent.KEYCODE_BACK)
                    {
                        retVal=true;
                        GoToFirst();
                    }
                }
                return retVal;
            }
        });
    }

    /**
     * Shared by the back row and the hardware back key. It plays the back sound and slides the
     * first page in from the left, passing it empty arguments.
     */
    private void GoToFirst()
    {
        HelperMethods.PlayBack(m);
        FragmentTransaction ft =
                getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ActualFirstPage fem = ActualFirstPage.newInstance("", "");
        ft.replace(R.id.container, fem);
        ft.commit();
    }

    /**
     * Opened from the locked-level dialog. It uses the same forward animations as opening a level.
     */
    private void GoToFullVersion()
    {
        FragmentTransaction ft =
                getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ActualFullAd fem = ActualFullAd.newInstance("", "");
        ft.replace(R.id.container, fem);
        ft.commit();
    }
}
