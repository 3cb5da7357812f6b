/*
 * Lists the categories of one district and, when wrong answers are stored for that district, one
 * extra entry for practising them. newInstance stores the district id and name; onCreate reads
 * them, shows a progress dialog and takes the request queue from VolleySingleton. onCreateView
 * sets the action bar title, builds the list and ad banner, and sends a GET request unless the app
 * is paid. getData filters the response by district and appends the extra entry, marked with level
 * id "9999". itemClicked sends that entry to WrongiesTestFragment and every other entry to
 * CategoriedTests, passing the district id on.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import net.garrerex.almancak.activities.MainActivity;
import net.garrerex.almancak.adapters.LevelsAdapter;
import net.garrerex.almancak.db.Level;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.MyLinearLayoutManager;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;

import org.json.JSONArray;

public class CategoriesOfTest extends Fragment implements LevelsAdapter.LevelsAdapterClickListener {

    // the fragment initialization parameters
    private static final String ARG_DISTRICTID = "districtId";
    /**
     * mParam1 holds the district id and mParam2 the district name; mParam2 feeds the action bar
     * title, the extra entry's label and WrongiesTestFragment.
     */
    private static final String ARG_DISTRICTNAME = "districtName";
    private String mParam1;
    private String mParam2;

    private ProgressDialog nDialog;
    private TextView textVolleyError;
    private RecyclerView recyclerView;
    /**
     * Holds the filtered levels plus the appended extra entry, in the same order the adapter shows
     * them, so itemClicked can index it by position.
     */
    private ArrayList<Level> listLevels = new ArrayList<>();
    private LevelsAdapter adapter;
    /**
     * Gap handed to VerticalSpaceItemDecoration for each row of the list.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;

    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;

    public CategoriesOfTest() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param districtId District id.
     * @param districtName District name.
     * @return A new instance of fragment CategoriesOfTest.
     */
    public static CategoriesOfTest newInstance(String districtId, String districtName) {
        CategoriesOfTest fragment = new CategoriesOfTest();
        Bundle args = new Bundle();
        args.putString(ARG_DISTRICTID, districtId);
        args.putString(ARG_DISTRICTNAME, districtName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_DISTRICTID);
            mParam2 = getArguments().getString(ARG_DISTRICTNAME);
        }

        // The dialog is shown before the view exists and is dismissed by the request callbacks;
        // being cancelable lets the user close it earlier.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already hold at least one item, as getItem(0) throws on an empty menu.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setVisible(false);
    }

    // THIS JSON REQUEST METHOD NEEDS AN URL AS A PARAM
    private void sendJsonRequest(String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                "",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // After the fragment is detached getActivity() returns null and the
                        // MainActivity cast in getData would fail, so a late response is dropped.
                        if (!isAdded()) return;
                        listLevels = getData(response);
                        adapter.setListLevelMenu(listLevels);
                        nDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        nDialog.dismiss();
                        // The error is written into textVolleyError by HelperMethods.
                        HelperMethods.handleVolleyError(textVolleyError, error);
                    }
                }
        );

        // With zero retries the request gets exactly one attempt of up to 60000 ms, so the backoff
        // multiplier has no effect.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_categories_of_test, container, false);

        String titleName = "";

        // mParam2 must not be null here, since equals is called on it. For mParam2 "Orta" the
        // title becomes "Orta Seviye - Kategoriler"; any other name, say "X", gives "X Seviyesi -
        // Kategoriler".
        if(mParam2.equals("Orta")) {
            titleName = mParam2 + " Seviye - Kategoriler";
        }
        else {
            titleName = mParam2 + " Seviyesi - Kategoriler";
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(titleName);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListMain);
        textVolleyError = (TextView) layout.findViewById(R.id.textVolleyError);
        adapter = new LevelsAdapter(getActivity());
        adapter.setClickListener(this);
        LinearLayoutManager man = new MyLinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(man);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        recyclerView.setAdapter(adapter);

        AdView mAdView = (AdView) layout.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Fetch the levels only when the app is not paid
        if (!HelperMethods.isAppPaid()) {
            // When the app is paid no request is sent and the list stays empty.
            sendJsonRequest("http://rest.vocab-service.example/Service1.svc/Rest/GetLevel");
        }

        return layout;
    }

    /**
     * Keeps, in response order, the parsed levels whose district id equals mParam1, and sets each
     * title to the level name followed by " Testleri". The extra entry is appended after them, so
     * the real levels keep their positions.
     */
    public ArrayList<Level> getData(JSONArray response) {
        ArrayList<Level> semiData = Parser.parseLevelJSON(response);
        ArrayList<Level> data = new ArrayList<>();
        Level l;

        for(int i = 0; i < semiData.size(); i++) {
            l = semiData.get(i);
            if (l.getIdWordDisrict().equals(mParam1)) {
                l.setIconId(R.drawable.checkbox);
                l.setTitle(l.getStWordLevelName() + " Testleri");
                data.add(l);
            }
        }

        // The host activity must be a MainActivity, as its dbProcessAdapter supplies the count of
        // wrong answers for this district.
        MainActivity mainActivity = ((MainActivity)getActivity());

        int wrongiesCount = HelperMethods.GetDistrictWrongiesCount(mainActivity.dbProcessAdapter, mParam1);

        // Extra entry linking to the wrongly answered words of this district
        if (wrongiesCount > 0) {
            Level wrongiesLink = new Level();
            wrongiesLink.setIconId(R.drawable.checkbox);
            wrongiesLink.setTitle("Yanlış Kelimeler (" + wrongiesCount + " kelime)");
            // This label is the second argument that itemClicked passes to WrongiesTestFragment.
            wrongiesLink.setStWordLevelName(mParam2 + " Seviyesindeki Yanlışlarınız");
            wrongiesLink.setIdWordDisrict(mParam1);
            wrongiesLink.setIdWordLevel("9999");
            data.add(wrongiesLink);
        }

        return data;
    }

    @Override
    public void itemClicked(View view, int position) {
        Level l = listLevels.get(position);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // A String switch compares with equals, so only an id of exactly "9999" takes the first
        // branch.
        switch(l.getIdWordLevel()) {
            case "9999" :
                // Arguments are the district id, the entry's label and the district name.
                WrongiesTestFragment ctx = WrongiesTestFragment.newInstance(l.getIdWordDisrict(), l.getStWordLevelName(), mParam2);
                ft.replace(R.id.container, ctx);
                break;
            default :
                // The level id becomes CategoriedTests' category id, which its getData then
                // matches against each test's level id.
                CategoriedTests ct = CategoriedTests.newInstance(l.getIdWordLevel(), l.getStWordLevelName(), l.getIdWordDisrict());
                ft.replace(R.id.container, ct);
        }

        // Either branch replaces the container, and the transaction is not added to the back
        // stack.
        ft.commit();
    }
}
