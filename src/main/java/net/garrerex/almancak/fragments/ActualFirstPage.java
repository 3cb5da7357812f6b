/*
 * Shows the app's main menu of word-test levels (District items) in a RecyclerView and picks one
 * of three modes when the view is built: paid, free-usage or plain free. Paid and free-usage modes
 * read districts from the host activity's local database, while free mode fetches them with a
 * Volley GET behind a progress dialog. Each path decorates the first three districts with icons
 * and titles, adds one extra menu entry, and passes the list to the adapter through
 * SetAdapterList. itemClicked then switches on the tapped item's id string to show an upgrade
 * prompt or swap in another fragment.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import net.garrerex.almancak.adapters.NewAdapterForMenu;
import net.garrerex.almancak.db.District;
import net.garrerex.almancak.db.Parser;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.MyLinearLayoutManager;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.FreeUsage;

import org.json.JSONArray;

public class ActualFirstPage extends Fragment implements NewAdapterForMenu.NewAdapterForMenuClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * The list the adapter is showing; itemClicked indexes it by adapter position, so it must be
     * the same list given to the adapter.
     */
    private ArrayList<District> listMenus=new ArrayList<>();
    private RecyclerView recyclerView;
    private NewAdapterForMenu adapter;
    private View layout;

    /**
     * Passed to HelperMethods.PlayClick for click sounds; created in onCreateView, so clicks are
     * only handled after the view exists.
     */
    private MediaPlayer m;
    /**
     * Only assigned in the online branch of PrepareScreenForFree, just before sendJsonRequest uses
     * requestQueue.
     */
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * Created in sendJsonRequest; dismissed in getDistrictData on success or in the error
     * listener.
     */
    private ProgressDialog nDialog;

    public ActualFirstPage()
    {

    }

    
    /**
     * Stores both strings in the arguments bundle, so onCreate can read them back even after the
     * system recreates the fragment.
     */
    public static ActualFirstPage newInstance(String param1, String param2) {
        ActualFirstPage fragment = new ActualFirstPage();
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

        // Without this flag onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Hides the first item of the menu already inflated into it; this requires the menu to
        // hold at least one item.
        menu.getItem(0).setVisible(false);

    }

    /**
     * Shows a cancelable progress dialog and queues a GET that expects a JSON array. On success
     * getDistrictData fills the list and closes the dialog. On error the dialog is only dismissed
     * and the list stays empty.
     */
    private void sendJsonRequest(String url)
    {
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();


        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET,
                url,"", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                getDistrictData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                nDialog.dismiss();
            }
        });

        // A 60000 ms timeout with 0 retries means a single attempt that may wait up to a minute
        // before failing.
        RetryPolicy policy = new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);

        requestQueue.add(jsonArrayRequest);

    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout=inflater.inflate(R.layout.fragment_actual_first_page, container, false);

        recyclerView = (RecyclerView)layout.findViewById(R.id.drawerListMain);
        adapter = new NewAdapterForMenu(getActivity());
        adapter.setClickListener(this);
        // Vertical and not reversed, so the list runs top to bottom in data order.
        LinearLayoutManager man = new MyLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(man);


        // The item gap comes from an integer resource, so it can vary by device configuration.
        int vertical_size=getResources().getInteger(R.integer.vertical_item_size);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(vertical_size));

        recyclerView.setAdapter(adapter);
        m = new MediaPlayer();

        HelperMethods.ManageVoices(layout);

        FrameLayout frm=(FrameLayout)layout.findViewById(R.id.volume_on_off);
        frm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperMethods.ImageToggle(layout);
            }
        });

        FrameLayout frmLock=(FrameLayout)layout.findViewById(R.id.unlock_app);
        frmLock.setVisibility(View.GONE);
        frmLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GoToUnlockPage();
            }
        });


        AdView mAdView = (AdView) layout.findViewById(R.id.adView);

        // Mode choice: a paid app hides the ad and loads from the database. Otherwise the
        // "WholeSale" FreeUsage record decides: getIsExist() of 0 means plain free mode with ads
        // and network data, and anything else goes to PrepareForFreeUsage.
        if(HelperMethods.isAppPaid())
        {
            mAdView.setVisibility(View.GONE);

            PrepareForPaid();

        }
        else
        {

            // The cast requires the host activity to be AppContentActivity, whose dbProcessAdapter
            // supplies the record.
            FreeUsage usage = HelperMethods.getFreeUsageData(((AppContentActivity) getActivity()).dbProcessAdapter,"WholeSale");

            if(usage.getIsExist()==0)
            {
                frmLock.setVisibility(View.GONE);
                //admob reklamlari
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                //burada testleri getir
                PrepareScreenForFree();

            }
            else
            {
                PrepareForFreeUsage(usage);
            }

        }

        return layout;
    }

    /**
     * Plays the click sound and replaces the container with ActualFreeUsage using a slide
     * animation; the transaction is committed without adding it to the back stack.
     */
    private void GoToUnlockPage()
    {
        HelperMethods.PlayClick(m);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ActualFreeUsage freeUsage =ActualFreeUsage.newInstance("","");
        ft.replace(R.id.container, freeUsage);
        ft.commit();
    }

    /**
     * Loads ads only when getIsPaid() is 0, shows the free-usage banner with the firm name, and
     * then builds the menu exactly as paid mode does.
     */
    private void PrepareForFreeUsage(FreeUsage usage)
    {

        if(usage.getIsPaid()==0)
        {

            AdView mAdView = (AdView) layout.findViewById(R.id.adView);
           //admob reklamlari
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        FrameLayout frm=(FrameLayout)layout.findViewById(R.id.unlock_app);
        frm.setVisibility(View.GONE);

        LinearLayout lnFirst=(LinearLayout)layout.findViewById(R.id.lnFreeUsageFirst);
        lnFirst.setVisibility(View.VISIBLE);

        TextView txtLayout =(TextView)layout.findViewById(R.id.txtUsageFirst);
        txtLayout.setText(usage.getFirmName());

        PrepareForPaid();

    }

    /**
     * Reads districts from the local database and decorates them with getDataForPaid, so no
     * network access is needed.
     */
    private void PrepareForPaid()
    {
        ArrayList<District> listDistrict = ((AppContentActivity) getActivity()).dbProcessAdapter.GetDistrictData();

        SetAdapterList(getDataForPaid(listDistrict));
    }

    /**
     * With no network it shows a dialog. KAPAT ends the whole process with System.exit(0). TEKRAR
     * DENE calls this method again, which re-checks the connection and shows the dialog again
     * while still offline.
     */
    private void PrepareScreenForFree()
    {
        if(!HelperMethods.isNetworkAvailable(getActivity()))
        {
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
        }
        else
        {
            volleySingleton=VolleySingleton.getInstance();
            requestQueue=volleySingleton.getRequestQueue();

            sendJsonRequest("http://rest.example/Service1.svc/Rest/GetDistrict");
        }
    }



    /**
     * Keeps the same reference the adapter receives, so positions in itemClicked match what is on
     * screen.
     */
    private void SetAdapterList(ArrayList<District> data)
    {

        listMenus=data;
        adapter.setListDrawerMenu(listMenus);
    }

    /**
     * Volley response path: parses the array, applies the free-mode decoration, then closes the
     * progress dialog.
     */
    public void getDistrictData(JSONArray response){

        ArrayList<District> data=Parser.parseDistrictJSON(response);
        SetAdapterList(getDataForFree(data));

        nDialog.dismiss();
    }

    /**
     * Needs at least three districts, otherwise data.get throws IndexOutOfBoundsException. Items
     * at indexes 1 and 2 get id "0000", which makes itemClicked show the upgrade prompt, while
     * index 0 keeps its own id and opens its test categories. A "2222" entry is appended: three
     * parsed districts become four rows. Items past index 2 receive no icon or title here.
     */
    public ArrayList<District> getDataForFree(ArrayList<District> data)
    {
        for(int i=0;i<3;i++)
        {
            District d=data.get(i);
            String titleName=d.getStDistrictName();

            if(i==0)
            {
                d.setIconId(R.drawable.kur1);
            }
            else if(i==1)
            {
                d.setIconId(R.drawable.kur2);
                d.setIdWordDistrict("0000");
            }
            else
            {
                d.setIconId(R.drawable.kur3);
                d.setIdWordDistrict("0000");

            }

            // The displayed title is copied from the district name.
            d.setTitle(titleName);
        }

        District d=new District();
        d.setIconId(R.drawable.dukkan);

        d.setTitle("Tam Sürüm");
        d.setIdWordDistrict("2222");
        data.add(d);

        return data;

    }

    /**
     * Same icon and title decoration as getDataForFree, but all three districts keep their own ids
     * and so stay open. The appended entry is "1111", the contact row, instead of the "2222"
     * full-version row.
     */
    public ArrayList<District> getDataForPaid(ArrayList<District> data)
    {
        for(int i=0;i<3;i++)
        {
            District d=data.get(i);
            String titleName=d.getStDistrictName();
            if(i==0)
            {
                d.setIconId(R.drawable.kur1);
            }
            else if(i==1)
            {
                d.setIconId(R.drawable.kur2);
            }
            else
            {
                d.setIconId(R.drawable.kur3);
            }

            d.setTitle(titleName);
        }


            District d=new District();
            d.setIconId(R.drawable.mesaj);

            d.setTitle("İletişim");
            d.setIdWordDistrict("1111");
            data.add(d);


        return data;

    }

    /**
     * Plays the click sound and swaps in ActualFullAd with the same slide animation; it commits
     * its own transaction.
     */
    private void GoToFullVersion()
    {
        HelperMethods.PlayClick(m);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ActualFullAd fem=ActualFullAd.newInstance("","");
        ft.replace(R.id.container,fem);
        ft.commit();
    }

    /**
     * One transaction is opened up front and committed at the end. Only the "1111" and default
     * branches put a replace into it. For example, in free mode tapping position 1 finds id "0000"
     * and shows the prompt, while tapping position 0 opens ActualCategoriesOfTest for that
     * district.
     */
    @Override
    public void itemClicked(View view, int position) {
        District d=listMenus.get(position);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        switch (d.getIdWordDistrict())
        {

            case "0000":
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Tam Sürüme Geçiş Yapın");
                builder.setMessage("Uygulamamızın Lite sürümünde sadece Başlangıç seviyesi A1 kelime testleri kullanıma açıktır. Tam sürüme geçerek, internete bağlı olmaksınız tüm kelime testlerine ulaşabilirsiniz.");

                // The prompt has only a negative button, which leads to the full-version page;
                // otherwise the dialog is closed by the user.
                builder.setNegativeButton("TAM SÜRÜMDE NELER VAR?", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        GoToFullVersion();
                    }
                });


                builder.show();
            }
            break;

            case "1111":
            {
                HelperMethods.PlayClick(m);

                ActualCommunication cot=ActualCommunication.newInstance("","");
                ft.replace(R.id.container,cot);
            }
            break;

            case "2222":
            {
                // This branch commits its own transaction inside GoToFullVersion, so the shared ft
                // stays empty.
                GoToFullVersion();
            }
            break;

            default:
            {
                HelperMethods.PlayClick(m);

                // Passes the district's id and name on so the next fragment knows which level's
                // test categories to show.
                ActualCategoriesOfTest cot=ActualCategoriesOfTest.newInstance(d.getIdWordDistrict(),d.getStDistrictName());
                ft.replace(R.id.container,cot);
            }
            break;
        }

        // For "0000" and "2222" this commits a transaction with no replace in it.
        ft.commit();
    }
}
