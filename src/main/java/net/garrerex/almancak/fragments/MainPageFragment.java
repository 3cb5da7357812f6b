/*
 * Shows the main menu as a vertical list of levels fetched from a web service, followed by two
 * fixed entries. onCreate shows a progress dialog and gets the shared Volley queue. onCreateView
 * builds the RecyclerView and its adapter and, when HelperMethods.isAppPaid is false, sends a GET
 * for a JSON array. getData turns the response into District items for the adapter, and the same
 * list backs click handling. A click shows the host's interstitial ad if one is loaded, then opens
 * MainActivity with the chosen item's id and name.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.activities.MainActivity;
import net.garrerex.almancak.activities.MainPageActivity;
import net.garrerex.almancak.adapters.NewAdapterForMenu;
import net.garrerex.almancak.db.District;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.extras.FragmentUtils;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.MyLinearLayoutManager;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MainPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainPageFragment extends Fragment implements NewAdapterForMenu.NewAdapterForMenuClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Spacing passed to VerticalSpaceItemDecoration between list rows.
     */
    private static final int VERTICAL_ITEM_SPACE = 48;
    private NewAdapterForMenu adapter;
    private RecyclerView recyclerView;
    private String mParam1;
    private String mParam2;
    private ProgressDialog nDialog;
    /**
     * Replaced on each successful response. itemClickedWithAd indexes it by adapter position, so
     * it must be the same list handed to the adapter.
     */
    private ArrayList<District> listMenus = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private TextView textVolleyError;

    public MainPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainPageFragment.
     */
    public static MainPageFragment newInstance(String param1, String param2) {
        MainPageFragment fragment = new MainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When FragmentUtils.mDisableFragmentAnimations is set, an empty zero-length animation
        // replaces the transition, so the fragment changes instantly.
        if(FragmentUtils.mDisableFragmentAnimations){
            Animation a = new Animation(){};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Shown here and closed by either Volley callback in sendJsonRequest.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();


    }




    private void sendJsonRequest(String url) {


        // GET request for a JSON array. On success the array is parsed with getData and the
        // adapter is refreshed; on failure only the progress dialog closes and the list stays
        // empty.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, "", new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        nDialog.dismiss();
                        listMenus = getData(response);
                        adapter.setListDrawerMenu(listMenus);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        nDialog.dismiss();
                    }
                });


        // One attempt with a 60-second timeout and no retries.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_main_page, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListMain);

        adapter = new NewAdapterForMenu(getActivity());
        adapter.setClickListener(this);



        LinearLayoutManager man = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(man);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        recyclerView.setAdapter(adapter);

        AdView mAdView = (AdView) layout.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The menu request is sent only when isAppPaid returns false.
        if (!HelperMethods.isAppPaid())
        {
            sendJsonRequest("https://rest.wordquiz.example/Service1.svc/Rest/GetDistrict");
        }
        return layout;
    }


    /**
     * Builds the menu with the parsed items first, then two fixed entries with ids "0" and "1".
     * The first three entries get the checkbox icon and a title built from their district name:
     * "Orta" becomes "Orta Seviye", and any other name X becomes "X Seviyesi". The loop assumes
     * the parse supplies those three. With fewer, appended entries fall into indices 0–2, and with
     * none, get(2) throws IndexOutOfBoundsException.
     */
    public static ArrayList<District> getData(JSONArray response) {

        ArrayList<District> data = Parser.parseDistrictJSON(response);
        int[] icons = {R.drawable.hak, R.drawable.il};
        String[] titles = {"Hakkımızda", "İletişim"};

        for (int i = 0; i < titles.length; i++) {
            District district = new District();
            district.setIconId(icons[i]);
            district.setTitle(titles[i]);
            district.setIdWordDistrict("" + i);
            data.add(district);
        }

        for (int i = 0; i<3;i++)
        {

            District d = data.get(i);
            String titleName = d.getStDistrictName().equals("Orta") ? d.getStDistrictName()+" Seviye" : d.getStDistrictName()+" Seviyesi";
            d.setIconId(R.drawable.checkbox);
            d.setTitle(titleName);
        }



        return data;
    }








    @Override
    public void itemClicked(View view, final int position) {
        final View viewIn = view;
        InterstitialAd ad = ((MainPageActivity)getActivity()).getmInterstitialAd();
        // Every click replaces the listener on the activity's shared interstitial, so closing the
        // ad navigates to the latest clicked item.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                itemClickedWithAd(viewIn, position);
            }
        });
        if (ad.isLoaded()) {
            ad.show();
        }
        else
        {
            // With no ad loaded, navigation happens at once.
            itemClickedWithAd(viewIn, position);
        }


    }

    /**
     * Passes the item's id as "value" and its name as "name" to MainActivity. It then finishes
     * this activity, so back does not return here, and plays a slide-left transition.
     */
    public void itemClickedWithAd(View view, final int position)
    {
        District d = listMenus.get(position);
        Bundle sendBundle = new Bundle();
        sendBundle.putString("value", d.getIdWordDistrict());
        sendBundle.putString("name", d.getStDistrictName());
        Intent i = new Intent(getActivity(), MainActivity.class);
        i.putExtras(sendBundle);
        startActivity(i);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

}
