package net.garrerex.almancak.db;

/**
 * Comman container class for databse schema fields
 * 
 */
public class DbFields {
	/** database name is set for sqlite */
	public static final String DATABASE_NAME = "almancakdatabase";
	/** database version is set for sqlite */
	public static final int DATABASE_VERSION = 2;
	
	/** word districts table name is indicated here */
	public static final String TABLE_NAME_DISTRICT = "WordDistrict";
	
	/** district table's field first id */
	public static final String DISTRICT_UID = "_id";
	/** district table's field second id - class id */
	public static final String DISTRICT_IdWordDistrict = "IdWordDistrict";
	/** district table's field order no */
	public static final String DISTRICT_InOrderKey = "InOrderKey";
	/** district table's id district name */
	public static final String DISTRICT_StDistrictName = "StDistrictName";
	
	
	/** word levels table name is indicated here */
	public static final String TABLE_NAME_LEVEL = "WordLevel";
	
	/** level table's field first id */
	public static final String LEVEL_UID = "_id";
	/** level table's field second id */
	public static final String LEVEL_IdWordLevel = "IdWordLevel";
	/** level table's field level district id */
	public static final String LEVEL_IdWordDistrict = "IdWordDistrict";
	/** level table's field order no */
	public static final String LEVEL_InOrderKey = "InOrderKey";
	/** level table's field level name */
	public static final String LEVEL_StWordLevelName = "StWordLevelName";
	
	
	/** word test table name is indicated here */
	public static final String TABLE_NAME_TEST = "WordTest";
	
	/** test table's field first id */
	public static final String TEST_UID = "_id";
	/** test table's field second id */
	public static final String TEST_IdWordTest = "IdWordTest";
	/** test table's field level id */
	public static final String TEST_IdWordLevel = "IdWordLevel";
	/** test table's field order no */
	public static final String TEST_InOrderKey = "InOrderKey";
	/** test table's field test name */
	public static final String TEST_StTestName = "StTestName";
	
	
	
	
	/** word table name is indicated here */
	public static final String TABLE_NAME_WORDY = "Wordy";
	
	/** word table's field first id */
	public static final String WORDY_UID = "_id";
	/** word table's field second id */
	public static final String WORDY_IdWordy = "IdWordy";
	/** word table's field test id */
	public static final String WORDY_IdWordTest = "IdWordTest";
	/** word table's field order no */
	public static final String WORDY_InOrderKey = "InOrderKey";
	/** word table's field word  */
	public static final String WORDY_StWord = "StWord";
	/** word table's field answer */
	public static final String WORDY_StWordAnswer = "StWordAnswer";
	
	
	
	
	
	/** wrongis table name is indicated here */
	public static final String TABLE_NAME_WRONGIES = "Wrongies";
		
	/** wrongis table's field first id */
	public static final String WRONGIES_UID = "_id";
	/** wrongis table's wordy id */
	public static final String WRONGIES_IdWordy = "IdWordy";
	/** wrongis table's test id */
	public static final String WRONGIES_IdWordTest = "IdWordTest";
	/** wrongis table's level id */
	public static final String WRONGIES_IdLevel = "IdWordLevel";
	/** wrongis table's district id  */
	public static final String WRONGIES_IdDistrict = "IdWordDistrict";
	/** wrongis table's field order no */
	public static final String WRONGIES_InOrderKey = "InOrderKey";
	/** wrongis table's field word  */
	public static final String WRONGIES_StWord = "StWord";
	/** wrongis table's field answer */
	public static final String WRONGIES_StWordAnswer = "StWordAnswer";
	
	
	/** completed test table name is indicated here */
	public static final String TABLE_NAME_COMPLETEDTESTS = "CompletedTests";
	
	/** completed test table's field first id */
	public static final String COMPLETED_UID = "_id";
	/** completed test table's field test id */
	public static final String COMPLETED_IdWordTest = "IdWordTest";
	/** completed test table's completed date field */
	public static final String COMPLETED_CompletedDate = "DateCompleted";
	
	
	
	/** free usage table name is indicated here */
	public static final String TABLE_NAME_FREEUSAGE = "FreeUsage";
	
	/** free usage table's field first id */
	public static final String FREE_UID = "_id";
	/** free usage table's usage enum key */
	public static final String FREE_USAGE_ENUM = "UsageEnum";
	/** free usage table's is paid user flag */
	public static final String FREE_IS_PAID = "IsPaid";
	/** free usage table's firm name */
	public static final String FREE_FIRM_NAME = "FirmName";
	/** free usage table's firm code */
	public static final String FREE_FIRM_CODE = "FirmCode";
	/** free usage table's usage code */
	public static final String FREE_USAGE_CODE = "UsageCode";
	/** free usage table's usage start date */
	public static final String FREE_START_DATE = "StartDate";
	
}
