/*
 * Downloads the four word tables (districts, levels, tests, words) from a JSON web service with
 * Volley and writes each into the local database through DbProcessAdapter, one table at a time.
 * isJsonConnectionNeeded sets a need flag for each empty table, then ManageSolidData opens a
 * progress dialog and calls ManageNextStep. ManageNextStep walks the tables in a fixed order and
 * requests the first one that is still needed and not yet processed. The response listener parses
 * the array, inserts the rows, sets that table's processed flag and calls ManageNextStep again,
 * until all four flags are set and the dialog is dismissed.
 */
package net.garrerex.almancak.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.extras.L;
import net.garrerex.almancak.network.VolleySingleton;

import org.json.JSONArray;

/**
 * @purpose loads the word data from the web service into the database
 *
 */
public class DbProcessDecorator {

	/**
	 * Each endpoint returns a JSON array for one table, and ManageNextStep pairs each one with its
	 * DbFields table name.
	 */
	private final String DistictJsonUrl = "http://rest.wordservice.example/Service1.svc/Rest/GetDistrict";
	private final String LevelJsonUrl = "http://rest.wordservice.example/Service1.svc/Rest/GetLevel";
	private final String TestJsonUrl = "http://rest.wordservice.example/Service1.svc/Rest/GetTest";
	private final String WordJsonUrl = "http://rest.wordservice.example/Service1.svc/Rest/GetWord";
	
	private Context _contex;
	
	/**
	 * For each table, NeedProcess is set by isJsonConnectionNeeded when the table is empty, and
	 * Processed is set once the table is stored or skipped; ManageNextStep reads both.
	 */
	private boolean isDistrictProcessed = false;
	private boolean isDistrictNeedProcess = false;
	private boolean isLevelProcessed = false;
	private boolean isLevelNeedProcess = false;
	private boolean isTestProcessed = false;
	private boolean isTestNeedProcess = false;
	private boolean isWordProcessed = false;
	private boolean isWordNeedProcess = false;
	private DbProcessAdapter dbProcessAdapter;

	//This is for Volley requirement
	private RequestQueue requestQueue;
		
	/**
	 * The dialog is created in ManageSolidData and dismissed in ManageNextStep, so ManageSolidData
	 * must run before any step that can finish all four tables.
	 */
	private ProgressDialog nDialog;
	
	private VolleySingleton volleySingleton;
	
	public DbProcessDecorator(Context context) {
		
		_contex = context;
		dbProcessAdapter = new DbProcessAdapter(context);
		volleySingleton = VolleySingleton.getInstance();
		requestQueue = volleySingleton.getRequestQueue();
	}
	
	/**
	 * @purpose requests the next missing table in order: district, level, test, word
	 */
	
	public void ManageNextStep(){
		
		//eger district datas önceden yüklenmemiş ise önce onu sonra level yükleyiceksin
		if (isDistrictNeedProcess && isDistrictProcessed == false) {
			
			// Only one request is in flight at a time: the method returns here and resumes when
			// the response listener calls it again.
			sendJsonRequest(DistictJsonUrl, DbFields.TABLE_NAME_DISTRICT);
		}
		else{
			// A table that needs no download, or is already stored, is marked processed so control
			// falls through to the next table in the same call. For example, if districts are
			// filled and levels are empty, this call marks districts processed and requests
			// levels, and the level response calls back to move on to tests.
			isDistrictProcessed = true;
			//eger level need process ise sıra level processtedir
			if (isLevelNeedProcess && isLevelProcessed == false) {
				
				sendJsonRequest(LevelJsonUrl, DbFields.TABLE_NAME_LEVEL);
			}else{
				isLevelProcessed = true;
				//şimdi test görevini yapıcak
				if (isTestNeedProcess && isTestProcessed == false) {
					
					sendJsonRequest(TestJsonUrl, DbFields.TABLE_NAME_TEST);
				}
				else {
					isTestProcessed = true;
					//sıra wordy procesinde olcak
					if (isWordNeedProcess && isWordProcessed == false) {
						
						sendJsonRequest(WordJsonUrl, DbFields.TABLE_NAME_WORDY);
					}else {
						// This is reached only when every earlier table is processed, so after
						// this line all four flags are true.
						isWordProcessed = true;
						//veri girişi bitmiş olacak gidiyoruz
					}
					
				}
				
			}
		}
		
		//tüm tablolar işlendiyse dialog kapatılır
		if (isDistrictProcessed && isLevelProcessed && isTestProcessed && isWordProcessed) {
			
			// If isJsonConnectionNeeded was never called, all need flags are false, so the first
			// call marks every table processed and closes the dialog at once.
			nDialog.dismiss();
		}
		
		
	}
	/**
	 * @purpose marks every empty table as needing download
	 * @return true if any table is empty
	 */
	
	public boolean isJsonConnectionNeeded(){
		
		// Each need flag is the negation of isAnyDataExist for its table, so a table reported as
		// holding data is not downloaded again.
		boolean retVal = false;
		///district datası yapıştırılmamışsa bu doğru olucak
		isDistrictNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_DISTRICT);
		
		isLevelNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_LEVEL);
		
		isTestNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_TEST);
		
		isWordNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_WORDY);
		
		if (isDistrictNeedProcess || isLevelNeedProcess || isTestNeedProcess || isWordNeedProcess) {
			retVal = true;
		}
		
		return retVal;
	}
	
	
	
	/**
	 * @purpose shows a progress dialog and starts loading the data
	 * @return
	 */
	public boolean ManageSolidData(){
		
		// The dialog is cancelable, so the user can close it while the queued requests keep
		// running.
		nDialog = new ProgressDialog(_contex);
		nDialog.setMessage("Yükleniyor..");
		nDialog.setTitle("Veriler alınırken lütfen bekleyiniz");
		nDialog.setIndeterminate(false);
		nDialog.setCancelable(true);
		nDialog.show();
		
		ManageNextStep();
		
		// Returns true as soon as the first request is queued; the end of loading shows only as
		// the dialog closing.
		return true;
	}
	
	
	public void DistrictDataInsert(ArrayList<District> districtArrayList){
		
		// Rows are inserted one at a time in list order, and an empty list inserts nothing.
		for (int i = 0; i < districtArrayList.size(); i++) {
			
			District d = districtArrayList.get(i);
			
			dbProcessAdapter.insertWordDistrictData(d.getIdWordDistrict(), d.getInOrderKeyWithIntegerType(), d.getStDistrictName());
		}
		
		
	}
	
	public void LevelDataInsert(ArrayList<Level> levelArrayList){
		
		for (int i = 0; i < levelArrayList.size(); i++) {
			
			Level l = levelArrayList.get(i);
			
			// getInOrderKeyWithIntegerType parses the order string with Integer.parseInt, so a
			// non-numeric value throws NumberFormatException and stops the loop.
			dbProcessAdapter.insertWordLevelData(l.getIdWordLevel(), l.getIdWordDisrict(), l.getInOrderKeyWithIntegerType(), l.getStWordLevelName());
		}
		
		
	}
	
	public void TestDataInsert(ArrayList<Testify> testArrayList){
		
		for (int i = 0; i < testArrayList.size(); i++) {
			
			Testify t = testArrayList.get(i);
			
			dbProcessAdapter.insertWordTestData(t.getIdWordTest(), t.getIdWordLevel(), t.getInOrderKeyWithIntegerType(), t.getStTestName());
		}
		
		
	}
	
	public void WordDataInsert(ArrayList<Wordy> wordArrayList){
		
		for (int i = 0; i < wordArrayList.size(); i++) {
			
			Wordy w = wordArrayList.get(i);
			
			dbProcessAdapter.insertWordyData(w.getIdWordy(), w.getIdWordTest(), w.getInOrderKeyWithIntegerType(), w.getStWord(), w.getStWordAnswer());
		}
		
		
	}
	

	/**
	 * @purpose downloads one table's data, stores it and continues with the next step
	 */
	
	private void sendJsonRequest(String JsonUrl, final String tableName){
		
		// The final tableName chooses the parser and insert method in the listener, and the
		// processed flag is set only after the rows are stored, so the following ManageNextStep
		// call moves past this table.
		JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, JsonUrl, "", new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				
				if (tableName.equals(DbFields.TABLE_NAME_DISTRICT)) {
					
					
					
					ArrayList<District> districtDataList = Parser.parseDistrictJSON(response);
					
					DistrictDataInsert(districtDataList);
					
					isDistrictProcessed = true;
					
				}
				if (tableName.equals(DbFields.TABLE_NAME_LEVEL)) {
					
					
					ArrayList<Level> levelDataList = Parser.parseLevelJSON(response);
					
					LevelDataInsert(levelDataList);
					
					isLevelProcessed = true;
					
				}
				if (tableName.equals(DbFields.TABLE_NAME_TEST)) {
					
					
					ArrayList<Testify> testDataList = Parser.parseTestJSON(response);
					
					TestDataInsert(testDataList);
					
					isTestProcessed = true;
					
				}
				
				if (tableName.equals(DbFields.TABLE_NAME_WORDY)) {
					
					
					ArrayList<Wordy> wordDataList = Parser.parseWordJSON(response);
					
					WordDataInsert(wordDataList);
					
					isWordProcessed = true;
					
				}
				
				//after the response is stored continue with the next table
				
				ManageNextStep();
				
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) {
				
				// On failure only a toast with the error is shown, and ManageNextStep is not
				// called, so the remaining tables are not requested in this run.
				L.t(_contex, error.toString());
				
			}
		});
		// This gives one attempt with a 60000 ms timeout: DefaultRetryPolicy takes the initial
		// timeout, the retry count (0 here) and a backoff multiplier that has no effect without
		// retries.
		int MY_SOCKET_TIMEOUT_MS = 60000;
		RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
		        0,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		
		jsonArrayRequest.setRetryPolicy(policy);
		
		requestQueue.add(jsonArrayRequest);
		
	}
	
	
	/**
	 * Runs the same chain of per-table parse, insert and ManageNextStep as sendJsonRequest, but
	 * with Volley's default retry policy and an error handler that logs the error message and
	 * shows it in a toast.
	 */
	public JSONArray requestJsonData(String url, final String tableName) {
		JSONArray resp = new JSONArray();
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						
						L.t(MyApplication.getAppContext(), "veri geldi");
						
						if (tableName.equals(DbFields.TABLE_NAME_DISTRICT)) {
							
							
							
							ArrayList<District> districtDataList = Parser.parseDistrictJSON(response);
							
							DistrictDataInsert(districtDataList);
							
							isDistrictProcessed = true;
							
						}
						if (tableName.equals(DbFields.TABLE_NAME_LEVEL)) {
							
							
							ArrayList<Level> levelDataList = Parser.parseLevelJSON(response);
							
							LevelDataInsert(levelDataList);
							
							isLevelProcessed = true;
							
						}
						if (tableName.equals(DbFields.TABLE_NAME_TEST)) {
							
							
							ArrayList<Testify> testDataList = Parser.parseTestJSON(response);
							
							TestDataInsert(testDataList);
							
							isTestProcessed = true;
							
						}
						
						if (tableName.equals(DbFields.TABLE_NAME_WORDY)) {
							
							
							ArrayList<Wordy> wordDataList = Parser.parseWordJSON(response);
							
							WordDataInsert(wordDataList);
							
							isWordProcessed = true;
							
						}
						
						//after the response is stored continue with the next table
						
						ManageNextStep();
						
						
						
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("EE", "Error: " + error.getMessage());
						Toast.makeText(MyApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
						
					}
				}
		);
		requestQueue.add(req);
		return resp;
 
	}
	
	
}
