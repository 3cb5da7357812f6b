/*
 * Holds the SQL that creates and drops each table of the app's database, with column names that
 * match the DbFields constants. Two helpers run the create statements on a SQLiteDatabase: one
 * builds a new database, and the other adds only the FreeUsage table.
 */
package net.garrerex.almancak.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * @purpose create and drop statements of the db schema
 *
 */
public class DbSchemaCreation {
	
	/**
	 * _id is an autoincrement integer key, the source ids are stored as VARCHAR(100) text, and
	 * InOrderKey is an INTEGER to match the parsed ints passed in on insert.
	 */
	public static final String CREATE_DISTRICT_TABLE = "CREATE TABLE WordDistrict(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordDistrict VARCHAR(100),InOrderKey INTEGER,StDistrictName VARCHAR(100))";
	
	public static final String DROP_DISTRICT_TABLE = "DROP TABLE IF EXISTS WordDistrict";
	
	
	
	public static final String CREATE_WORDLEVEL_TABLE = "CREATE TABLE WordLevel(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordLevel VARCHAR(100),IdWordDistrict VARCHAR(100),InOrderKey INTEGER,StWordLevelName VARCHAR(100))";
	
	public static final String DROP_WORDLEVEL_TABLE = "DROP TABLE IF EXISTS WordLevel";
	
	
	public static final String CREATE_WORDTEST_TABLE = "CREATE TABLE WordTest(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordTest VARCHAR(100),IdWordLevel VARCHAR(100),InOrderKey INTEGER,StTestName VARCHAR(100))";
	
	public static final String DROP_WORDTEST_TABLE = "DROP TABLE IF EXISTS WordTest";
	
	
	public static final String CREATE_WORDY_TABLE = "CREATE TABLE Wordy(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordy VARCHAR(100),IdWordTest VARCHAR(100),InOrderKey INTEGER,StWord VARCHAR(100),StWordAnswer VARCHAR(100))";

	public static final String DROP_WORDY_TABLE = "DROP TABLE IF EXISTS Wordy";

	
	/**
	 * Each Wrongies row stores a word's text and answer together with its word, test, level and
	 * district ids.
	 */
	public static final String CREATE_WRONGIES_TABLE = "CREATE TABLE Wrongies(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordy VARCHAR(100),IdWordTest VARCHAR(100),IdWordLevel VARCHAR(100),IdWordDistrict VARCHAR(100),InOrderKey INTEGER,StWord VARCHAR(100),StWordAnswer VARCHAR(100))";
	
	public static final String DROP_WRONGIES_TABLE = "DROP TABLE IF EXISTS Wrongies";
	
	
	public static final String CREATE_COMPLETEDTESTS_TABLE = "CREATE TABLE CompletedTests(_id INTEGER PRIMARY KEY AUTOINCREMENT, IdWordTest VARCHAR(100),DateCompleted DATETIME)";
		
	public static final String DROP_COMPLETEDTESTS_TABLE = "DROP TABLE IF EXISTS CompletedTests";
	
	
	
	public static final String CREATE_FREE_USAGE_TABLE = "CREATE TABLE FreeUsage(_id INTEGER PRIMARY KEY AUTOINCREMENT, UsageEnum VARCHAR(100),IsPaid INTEGER,FirmName VARCHAR(100),FirmCode VARCHAR(100),UsageCode VARCHAR(100),StartDate DATETIME)";
	
	public static final String DROP_FREE_USAGE_TABLE = "DROP TABLE IF EXISTS FreeUsage";
	
	/**
	 * @purpose create all db tables
	 * @param db
	 */
	
	public static final void CreateDbFirstTime(SQLiteDatabase db) {
		// None of the statements uses IF NOT EXISTS, so this must run on a database without these
		// tables; an existing table makes execSQL throw SQLException.
		db.execSQL(DbSchemaCreation.CREATE_DISTRICT_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_WORDLEVEL_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_WORDTEST_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_WORDY_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_WRONGIES_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_COMPLETEDTESTS_TABLE);
		db.execSQL(DbSchemaCreation.CREATE_FREE_USAGE_TABLE);
	 
	}
	
	
	/**
	 * @purpose add free usage table for db version 2
	 * @param db
	 */
	
	public static final void CreateDbVersion2(SQLiteDatabase db) {
		
		// Creates only FreeUsage, for a database that already has the other six tables, and throws
		// if FreeUsage already exists.
		db.execSQL(DbSchemaCreation.CREATE_FREE_USAGE_TABLE);
	 
	}
	
	

}
