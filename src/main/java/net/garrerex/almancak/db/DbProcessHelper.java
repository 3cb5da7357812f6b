package net.garrerex.almancak.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @purpose handle db operation
 * 
 */
public class DbProcessHelper extends SQLiteOpenHelper{

	private Context context;
	public DbProcessHelper(Context context) {
		// With DATABASE_VERSION 2, SQLiteOpenHelper calls onUpgrade for a stored database of
		// version 1, and onCreate only when no database file exists yet.
		super(context, DbFields.DATABASE_NAME, null, DbFields.DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * @purpose create the district table
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbSchemaCreation.CREATE_DISTRICT_TABLE);
		
	}

	/**
	 * @purpose no upgrade steps are done here
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
}
