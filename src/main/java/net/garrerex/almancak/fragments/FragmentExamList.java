/*
 * Downloads a list of tests as a JSON array and shows them in a RecyclerView; tapping a row opens
 * FragmentExamMain for that test. onCreate shows a progress dialog and takes the shared request
 * queue. onCreateView then builds the list, adapter and error view and only after that calls
 * sendJsonRequest, because the callbacks touch those views. A successful response is parsed into
 * TestRow objects, stored in listExams and handed to the adapter. A failure closes the dialog and
 * lets HelperMethods.handleVolleyError fill the error text view.
 */
package net.garrerex.almancak.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.adapters.AdapterExamList;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.extras.Keys;
import net.garrerex.almancak.extras.VerticalSpaceItemDecoration;
import net.garrerex.almancak.network.VolleySingleton;
import net.garrerex.almancak.pojo.TestRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExamList extends Fragment implements AdapterExamList.ExamListClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView listExamList;
    private AdapterExamList adapterExamList;
    /**
     * Each successful response replaces this list, and itemClicked indexes into it, relying on the
     * adapter having been given the same list.
     */
    private ArrayList<TestRow> listExams = new ArrayList<>();
    private RequestQueue requestQueue;
    private TextView textVolleyError;
    private VolleySingleton volleySingleton;
    private ProgressDialog nDialog;
    private String mParam1;
    private String mParam2;

    public FragmentExamList() {
        // Required empty public constructor
    }

    public static FragmentExamList newInstance(String param1, String param2) {
        FragmentExamList fragment = new FragmentExamList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }



    public static String getRequestUrl() {
        return "http://rest.service-host.example/Service1.svc/Rest/GetExamList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The dialog opens before the view exists and stays up until one of the request callbacks
        // dismisses it or the user cancels it.
        nDialog = new ProgressDialog(getActivity());
        nDialog.setMessage("Yükleniyor..");
        nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first options menu item; getItem(0) throws if the menu is empty.
        menu.getItem(0).setVisible(false);
    }

    private void sendJsonRequest() {

        // A GET request with an empty string as the body argument.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                getRequestUrl(),
                "",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        nDialog.dismiss();

                        // Hides any error text so that only the list is visible after a successful
                        // load.
                        textVolleyError.setVisibility(View.GONE);
                        listExams = parseJSONResponse(response);
                        adapterExamList.setListExams(listExams);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        nDialog.dismiss();
                        HelperMethods.handleVolleyError(textVolleyError, error);

                    }
                });

        // One attempt with a 60-second timeout and no retries.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * Each array element becomes a TestRow, and any field that is missing or JSON null is set to
     * "NA". A JSONException ends the loop, and the rows collected so far are returned. Example:
     * [{"TestNumber":"1","TestCode":"A"},{"TestCode":"B"}] yields one row, with test code A and
     * "NA" for the letters and the row count.
     */
    private ArrayList<TestRow> parseJSONResponse(JSONArray response) {
        ArrayList<TestRow> listTest = new ArrayList<>();

        if (response != null || response.length() > 0) {

            try {
                for (int i = 0; i < response.length(); i++) {

                    String testNumberObj = "NA";
                    String firstThreeLetterObj = "NA";
                    String lastThreeLetterObj = "NA";
                    String rowCountObj = "NA";
                    String testCodeObj = "NA";

                    JSONObject currentRecord = response.getJSONObject(i);


                    // The field is read only when it is present and not null.
                    if (!(currentRecord.has("TestNumber") == false || currentRecord.isNull("TestNumber")))
                        testNumberObj = currentRecord.getString("TestNumber");

                    if (!(currentRecord.has("FirstThreeLetter") == false || currentRecord.isNull("FirstThreeLetter")))
                        firstThreeLetterObj = currentRecord.getString("FirstThreeLetter");

                    if (!(currentRecord.has("LastThreeLetter") == false || currentRecord.isNull("LastThreeLetter")))
                        lastThreeLetterObj = currentRecord.getString("LastThreeLetter");

                    if (!(currentRecord.has("RowCount") == false || currentRecord.isNull("RowCount")))
                        rowCountObj = currentRecord.getString("RowCount");

                    if (!(currentRecord.has("TestCode") == false || currentRecord.isNull("TestCode")))
                        testCodeObj = currentRecord.getString("TestCode");

                    TestRow testRow = new TestRow();
                    testRow.setTestNumber(testNumberObj);
                    testRow.setFirstThreeLetter(firstThreeLetterObj);
                    testRow.setLastThreeLetter(lastThreeLetterObj);
                    testRow.setRowCount(rowCountObj);
                    testRow.setTestCode(testCodeObj);


                    // Records without a TestNumber are dropped, so positions in the list match
                    // only the kept rows.
                    if (!testNumberObj.equals("NA")) {
                        listTest.add(testRow);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listTest;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get root layout
        View view = inflater.inflate(R.layout.fragment_fragment_exam_list, container, false);

        // setting up recyclerview
        listExamList = (RecyclerView) view.findViewById(R.id.listExamList);
        listExamList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Test Listesi");

        //Add Line
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        paint.setPathEffect(new DashPathEffect(new float[]{25, 25}, 0));

        //Show Volley Error Message
        textVolleyError = (TextView) view.findViewById(R.id.textVolleyError);

        // Add item decorator to setup item spacing
        listExamList.addItemDecoration(new VerticalSpaceItemDecoration(Keys.Others.VERTICAL_ITEM_SPACE));

        //Initialize adapter and set as adapter to list program
        adapterExamList = new AdapterExamList(getActivity());
        adapterExamList.setClickListener(this);
        listExamList.setAdapter(adapterExamList);

        // The request is sent last because its response handler uses adapterExamList and
        // textVolleyError, which are set above.
        sendJsonRequest();

        return view;
    }


    // Recyclerview List X Item Click event
    @Override
    public void itemClicked(View view, int position) {

        // The position is looked up in listExams, which holds the rows passed to the adapter.
        TestRow row = listExams.get(position);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Opens the selected test by passing its code and number; the remaining three arguments
        // are null.
        ft.replace(R.id.container, FragmentExamMain.newInstance(row.getTestCode(), row.getTestNumber(), null, null, null));
        ft.commit();
    }

}
