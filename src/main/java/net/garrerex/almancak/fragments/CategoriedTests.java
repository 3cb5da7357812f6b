/*
 * Shows the tests of one category in a vertical list and opens the exam screen for the test the
 * user taps. newInstance stores the category id, category name and district id in the arguments
 * bundle, and onCreate reads them back, shows a progress dialog and takes the request queue from
 * VolleySingleton. onCreateView builds the list and an ad banner, and sends a GET request unless
 * the app is paid. The response is filtered by getData, kept in listTests and handed to the
 * adapter; itemClicked indexes listTests by the tapped position.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import net.garrerex.almancak.adapters.TestsAdapter;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.db.Testify;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.MyLinearLayoutManager;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;

import org.json.JSONArray;

public class CategoriedTests extends Fragment implements TestsAdapter.TestsAdapterrClickListener {

    // the fragment initialization parameters
    private static final String ARG_DISTRICTID = "districtId";
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_CATEGORYID = "categoryId";
    private static final String ARG_CATEGORYNAME = "categoryName";
    /**
     * mParam1 holds the value under ARG_CATEGORYID, mParam2 the one under ARG_CATEGORYNAME and
     * mParam3 the one under ARG_DISTRICTID; all stay null when no arguments were set.
     */
    private String mParam1;
    private String mParam2, mParam3;

    private ProgressDialog nDialog;
    private TextView textVolleyError;
    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by each filtered response, so itemClicked's positions match the
     * rows the adapter shows.
     */
    private ArrayList<Testify> listTests = new ArrayList<>();
    private TestsAdapter adapter;
    /**
     * Gap handed to VerticalSpaceItemDecoration for each row of the list.
     */
    private static final int VERTICAL_ITEM_SPACE = 20;

    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;

    public CategoriedTests() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryId Category id.
     * @param categoryName Category name.
     * @param districtıd District id.
     * @return A new instance of fragment CategoriedTests.
     */
    public static CategoriedTests newInstance(String categoryId, String categoryName, String districtıd) {
        CategoriedTests fragment = new CategoriedTests();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORYID, categoryId);
        args.putString(ARG_CATEGORYNAME, categoryName);
        args.putString(ARG_DISTRICTID, districtıd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_CATEGORYID);
            mParam2 = getArguments().getString(ARG_CATEGORYNAME);
            mParam3 = getArguments().getString(ARG_DISTRICTID);
        }

        // The dialog is created and shown in onCreate, before any view exists, and is dismissed by
        // the request callbacks; being cancelable lets the user close it earlier.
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
        // Hides the first item of the host's menu while this fragment is shown; the menu must
        // already hold at least one item, as getItem(0) throws on an empty menu.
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
                        // listTests is assigned before the adapter gets it, so a tap on any shown
                        // row finds the same Testify at that position.
                        listTests = getData(response);
                        adapter.setListTestMenu(listTests);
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

        // With zero retries DefaultRetryPolicy gives the request exactly one attempt of up to
        // 60000 ms, so the backoff multiplier has no effect.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_categoried_tests, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListMain);
        textVolleyError = (TextView) layout.findViewById(R.id.textVolleyError);
        adapter = new TestsAdapter(getActivity());
        adapter.setClickListener(this);
        LinearLayoutManager man = new MyLinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(man);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        recyclerView.setAdapter(adapter);

        AdView mAdView = (AdView) layout.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Fetch the tests only when the app is not paid
        if (!HelperMethods.isAppPaid()) {
            // When the app is paid no request is sent and the list stays empty.
            sendJsonRequest("http://rest.vocab-service.example/Service1.svc/Rest/GetTest");
        }

        return layout;
    }

    /**
     * Parses every test in the response and keeps, in response order, only those whose level id
     * equals mParam1; a null mParam1 yields an empty list, since equals(null) is false. Kept items
     * are changed in place: for category name "A1" and test name "Test 3" the title becomes "A1 -
     * Test 3", with two spaces after the dash.
     */
    public ArrayList<Testify> getData(JSONArray response) {
        ArrayList<Testify> semiData = Parser.parseTestJSON(response);
        ArrayList<Testify> data = new ArrayList<>();
        Testify l;

        for(int i = 0; i < semiData.size(); i++) {
            l = semiData.get(i);
            if (l.getIdWordLevel().equals(mParam1)) {
                l.setIconId(R.drawable.checkbox);
                l.setTitle(mParam2 + " -  " + l.getStTestName());
                data.add(l);
            }
        }

        return data;
    }

    @Override
    public void itemClicked(View view, int position) {
        Testify t = listTests.get(position);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // position 0 is labelled "Test 1"; the exam screen also gets the test id, the district id
        // from mParam3, the test's level id and the category name.
        FragmentExamMain fem = FragmentExamMain.newInstance(t.getIdWordTest(), "Test " + (position + 1), mParam3, t.getIdWordLevel(), mParam2);
        // The transaction is not added to the back stack, so it cannot be popped to bring this
        // list back.
        ft.replace(R.id.container, fem);
        ft.commit();
    }
}
