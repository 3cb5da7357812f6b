/*
 * Shows the tests of one category in a four-column grid and opens the chosen test as an exam.
 * onCreateView picks the data source. A paid app, or a stored free-usage record, reads tests from
 * the local database through PrepareForPaid. Otherwise ads load and the full test list is fetched
 * from a web service, then filtered to this category by getDataForFree. Both paths number the
 * tests from 1 and mark each by whether stored data exists for it. Both then pass the list to
 * SetAdapterList, which keeps it in listTests for itemClicked to index by grid position.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.adapters.TestsAdapter;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.db.Testify;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.FreeUsage;

import org.json.JSONArray;

public class ActualTestList extends Fragment implements TestsAdapter.TestsAdapterrClickListener {
    private static final String ARG_CATEGORYID = "categoryId";
    private static final String ARG_CATEGORYNAME = "categoryName";
    private static final String ARG_DISTRICTID = "districtId";
    private String mCategoryId;
    private String mCategoryName;
    private String mDistrictId;
    /**
     * Holds the same list the adapter shows, so grid positions index it directly. It stays empty
     * until SetAdapterList runs.
     */
    private ArrayList<Testify> listTests = new ArrayList<Testify>();
    private MediaPlayer m;
    private TestsAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager lLayout;
    /**
     * Spacing handed to VerticalSpaceItemDecoration for the grid rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 10;
    private View layout;
    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private ProgressDialog nDialog;

    public ActualTestList() {
        // Required empty public constructor
    }

    /**
     * The three strings travel in the argument bundle. The category id selects which tests appear.
     * The district id and category name are only passed on, back to ActualCategoriesOfTest or
     * forward to ActualExamMain.
     */
    public static ActualTestList newInstance(String categoryId, String categoryName, String districtId) {
        ActualTestList fragment = new ActualTestList();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORYID, categoryId);
        args.putString(ARG_CATEGORYNAME, categoryName);
        args.putString(ARG_DISTRICTID, districtId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARG_CATEGORYID);
            mCategoryName = getArguments().getString(ARG_CATEGORYNAME);
            mDistrictId = getArguments().getString(ARG_DISTRICTID);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first item of the host menu on this screen. It relies on
        // setHasOptionsMenu(true) in onCreate and on the menu having at least one item.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_actual_test_list, container, false);

        // The queue is fetched here and again in PrepareScreenForFree before sending; both calls
        // read the same singleton.
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListMain);

        adapter = new TestsAdapter(getActivity());
        adapter.setClickListener(this);
        // Player passed to the click and back sound helpers in itemClicked and BackToLevels.
        m = new MediaPlayer();
        HelperMethods.ManageVoices(layout);


        FrameLayout frm = (FrameLayout) layout.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperMethods.ImageToggle(layout);
            }
        });

        // Four columns per row.
        lLayout = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.addItemDecoration(
                new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        // Declares that the RecyclerView's own size does not depend on adapter content, so setting
        // a new list need not resize it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The ad container is made visible only in onAdLoaded, so a failed or never-requested ad
        // does not reveal it here.
        final LinearLayout adContainer = (LinearLayout) layout.findViewById(R.id.adContainer);
        AdView mAdView = (AdView) layout.findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        Button returnButton = (Button) layout.findViewById(R.id.btnReturnExam);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackToLevels();
            }
        });

        // Three branches. A paid app reads local tests. A free app with no stored "WholeSale"
        // record (getIsExist 0) shows ads and fetches online. A free app with a record goes
        // through PrepareForFreeUsage.
        if (HelperMethods.isAppPaid()) {
            PrepareForPaid();
        } else {
            FreeUsage usage = HelperMethods.getFreeUsageData(((AppContentActivity) getActivity()).dbProcessAdapter, "WholeSale");
            if (usage.getIsExist() == 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                PrepareScreenForFree();
            } else {
                PrepareForFreeUsage(usage);
            }
        }


        ManageBackButton(layout);

        return layout;
    }

    private void PrepareForFreeUsage(FreeUsage usage) {
        // Ads are requested only when the record's paid flag is 0. This listener replaces the one
        // set in onCreateView on the same AdView.
        if (usage.getIsPaid() == 0) {
            final LinearLayout adContainer = (LinearLayout) layout.findViewById(R.id.adContainer);
            AdView mAdView = (AdView) layout.findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        LinearLayout llt = (LinearLayout) layout.findViewById(R.id.lnFreeUsageFirst);
        llt.setVisibility(View.VISIBLE);
        TextView txtLayout = (TextView) layout.findViewById(R.id.txtUsageFirst);
        // Shows the record's firm name in the free-usage banner, then loads local tests the same
        // way as a paid app.
        String message = usage.getFirmName();

        txtLayout.setText(message);
        PrepareForPaid();
    }

    private void PrepareForPaid() {
        // Local tests are read by category id through the host activity's adapter, so unlike the
        // online list they are not filtered again.
        ArrayList<Testify> listLevel = ((AppContentActivity) getActivity()).dbProcessAdapter.GetTestData(mCategoryId);
        ArrayList<Testify> finalized = getDataForPaid(listLevel);
        SetAdapterList(finalized);
    }

    private void PrepareScreenForFree() {
        // Online mode needs a network. KAPAT ends the whole process with System.exit(0). TEKRAR
        // DENE calls this method again, so the dialog returns until a connection exists.
        if (!HelperMethods.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("İnternet Bağlantı Hatası");
            builder.setMessage("Uygulamanın ücretsiz versiyonunda testler online çözülebilmektedir. Bu yüzden cihazınızın internete bağlı olması gerekmektedir.");
            builder.setPositiveButton("KAPAT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.setNegativeButton("TEKRAR DENE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrepareScreenForFree();
                }
            });
            builder.show();
        } else {
            volleySingleton = VolleySingleton.getInstance();
            requestQueue = volleySingleton.getRequestQueue();
            this.sendJsonRequest("https://rest.wordquiz.example/Service1.svc/Rest/GetTest");
        }
    }

    private void sendJsonRequest(String url) {
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();
        // GET with an empty string body. A response that arrives after the fragment is detached is
        // dropped, because getTestData needs the host activity and the layout.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, "", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (!isAdded()) return;
                getTestData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the progress dialog closes. SetAdapterList never runs, so
                // listTests is unchanged and the test button row is not made visible.
                nDialog.dismiss();
            }
        }
        );
        int socketTimeout = 60000;
        // A single attempt with a 60 second timeout: zero retries, backoff multiplier 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);
    }


    public void getTestData(JSONArray response) {
        // The response holds tests from every level; getDataForFree keeps only this category's
        // tests before display.
        ArrayList<Testify> data = Parser.parseTestJSON(response);
        ArrayList<Testify> finalized = getDataForFree(data);
        SetAdapterList(finalized);
        nDialog.dismiss();
    }

    private void SetAdapterList(ArrayList<Testify> finalized) {
        // Replacing the field along with the adapter's list keeps itemClicked's position lookup in
        // step with what the grid shows.
        listTests = finalized;
        adapter.setListTestMenu(listTests);
        LinearLayout btnTests = (LinearLayout) layout.findViewById(R.id.buttonTest);
        // The test button row is made visible only after a list has been set.
        btnTests.setVisibility(View.VISIBLE);
    }


    /**
     * Numbers every test 1..n in list order and sets its icon to testyes if any stored data exists
     * for its test id, else testno. The Testify objects are changed in place and collected into a
     * new list. Empty input gives an empty list.
     */
    public ArrayList<Testify> getDataForPaid(ArrayList<Testify> semiData) {
        ArrayList<Testify> data = new ArrayList<Testify>();
        int j = 1;
        for (int i = 0; i < semiData.size(); i++) {
            Testify l = semiData.get(i);
            if (HelperMethods.isAnyDataExistInSpecificTestId(((AppContentActivity) getActivity()).dbProcessAdapter, l.getIdWordTest())) {
                l.setIconId(R.drawable.testyes);
            } else {
                l.setIconId(R.drawable.testno);
            }
            l.setTitle(j + "");
            data.add(l);
            j++;
        }
        return data;
    }


    private void ManageBackButton(View view) {
        // Focus is needed for the listener to receive the back key. Only ACTION_UP navigates, so
        // one tap replaces the fragment once.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        BackToLevels();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void BackToLevels() {
        HelperMethods.PlayBack(m);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Rebuilds the category screen from the district id and category name this fragment was
        // created with.
        ActualCategoriesOfTest cot = ActualCategoriesOfTest.newInstance(mDistrictId, mCategoryName);
        ft.replace(R.id.container, cot);
        ft.commit();
    }

    /**
     * Keeps only tests whose level id equals mCategoryId, ignoring case, and numbers the kept ones
     * in order. For example, levels a, b, A with mCategoryId "A" keep two tests, titled 1 and 2.
     * Icons follow the same stored-data rule as getDataForPaid.
     */
    public ArrayList<Testify> getDataForFree(ArrayList<Testify> semiData) {
        ArrayList<Testify> data = new ArrayList<Testify>();
        int j = 1;
        for (int i = 0; i < semiData.size(); i++) {
            Testify l = semiData.get(i);
            if (l.getIdWordLevel().equalsIgnoreCase(mCategoryId)) {
                if (HelperMethods.isAnyDataExistInSpecificTestId(((AppContentActivity) getActivity()).dbProcessAdapter, l.getIdWordTest())) {
                    l.setIconId(R.drawable.testyes);
                } else {
                    l.setIconId(R.drawable.testno);
                }
                l.setTitle(j + "");
                data.add(l);
                // j advances only for kept tests, so the titles have no gaps where tests were
                // filtered out.
                j++;
            }
        }
        return data;
    }


    @Override
    public void itemClicked(View view, int position) {
        HelperMethods.PlayClick(m);

        // position indexes listTests, the list last handed to the adapter.
        Testify t = listTests.get(position);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // The title "Test n" uses position + 1, matching the numbering set in getDataForPaid and
        // getDataForFree. The level id comes from the clicked test, not from mCategoryId.
        ActualExamMain fem = ActualExamMain.newInstance(t.getIdWordTest(), "Test " + (position + 1), mDistrictId, t.getIdWordLevel(), mCategoryName);
        ft.replace(R.id.container, fem);
        ft.commit();
    }
}
