/*
 * Fills the district, level, test and word tables from four semicolon-separated CSV files bundled
 * in the app's assets. PerpareDataForUsage reads all four files into lists of rows, hands them
 * together to DbProcessAdapter.addBulkDataToDb and returns that call's result. isDataWorkNeeded
 * tells the caller whether any of those four tables is still empty.
 */
package net.garrerex.almancak.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * @purpose loads the word data from bundled csv assets into the database
 *
 */

public class DbProcessPaid {

	private Context _context;
	private DbProcessAdapter dbProcessAdapter;

	private ProgressDialog nDialog;
	
	public DbProcessPaid(Context context) {
		
		_context = context;
		dbProcessAdapter = new DbProcessAdapter(context);
	}
	
	public boolean PerpareDataForUsage(){
		
		return SplitData();
	}
	
	
	/**
	 * @purpose split data in files to data in tables
	 * @return
	 */
	
	private boolean SplitData(){
		
		// All four files are read before anything is inserted, so the bulk call receives every
		// table in one step.
		List<String[]> districtList = readCsvData(_context, "district.csv");
		List<String[]> levelList = readCsvData(_context, "level.csv");
		List<String[]> testList = readCsvData(_context, "test.csv");
		List<String[]> wordList = readCsvData(_context, "word.csv");
		
		return dbProcessAdapter.addBulkDataToDb(districtList, levelList, testList, wordList);
	}
	
	
	private List<String[]> readCsvData(Context context , final String file){

		List<String[]> recordList = new ArrayList<String[]>();

		String nextLine[] = {};
		AssetManager assetManager = context.getAssets();
		try {
			InputStream csvStream = assetManager.open(file); 
			InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
			// Each line is split on ';' into one String[] holding one element per column, kept in
			// file order.
			CSVReader csvReader = new CSVReader(csvStreamReader, ';');
			
			while ((nextLine = csvReader.readNext()) != null){ 
				recordList.add(nextLine);
			}
			csvReader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return recordList;
	}
	
	
	
	
	/**
	 * @purpose checks whether any data table is still empty
	 */
	
	public boolean isDataWorkNeeded(){
		
		// The result is true when at least one of the four word tables has no data; Wrongies,
		// CompletedTests and FreeUsage are not checked.
		boolean retVal = false;
		///district datası yapıştırılmamışsa bu doğru olucak
		boolean isDistrictNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_DISTRICT);
		
		boolean isLevelNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_LEVEL);
		
		boolean isTestNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_TEST);
		
		boolean isWordNeedProcess = !dbProcessAdapter.isAnyDataExist(DbFields.TABLE_NAME_WORDY);
		
		
		if (isDistrictNeedProcess || isLevelNeedProcess || isTestNeedProcess || isWordNeedProcess) {
			retVal = true;
		}
		
		return retVal;
	}
	

	
}
