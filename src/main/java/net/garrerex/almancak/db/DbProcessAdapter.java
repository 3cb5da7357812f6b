/*
 * Wraps one SQLite database, opened through the nested SQLiteOpenHelper, and offers insert, count,
 * read and delete calls over a four-level word hierarchy (WordDistrict, WordLevel, WordTest,
 * Wordy) and over the Wrongies, CompletedTests and FreeUsage tables. Each method that reaches the
 * database asks the shared helper for a writable handle and works on it directly. Reads walk a
 * Cursor, copy the columns into plain objects or a string, and close the cursor before returning.
 * Child rows name their parent through Id columns, so GetFlashcardData chains three queries: the
 * levels of a district, the tests of those levels, then the words of those tests. Guarded inserts
 * first run a count(*) check, so a row keyed by the same id is added only once.
 */
package net.garrerex.almancak.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.garrerex.almancak.pojo.FreeUsage;
import net.garrerex.almancak.pojo.UnlockFirm;

public class DbProcessAdapter {
    /**
     * Created once per adapter and used by every query. SQLiteOpenHelper opens the file lazily on
     * the first getWritableDatabase call, and onCreate or onUpgrade runs at that moment.
     */
    DbProcessHelper helper;

    public DbProcessAdapter(Context context)
    {
        helper = new DbProcessHelper(context);
    }


    /**
     * Ties schema creation and upgrade to DbFields' database name and version. The version stored
     * in the file is compared with DATABASE_VERSION when the database is first opened.
     */
    static class DbProcessHelper extends SQLiteOpenHelper
    {
        private Context context;
        public DbProcessHelper(Context context)
        {
            super(context, DbFields.DATABASE_NAME, null, DbFields.DATABASE_VERSION);
            this.context=context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Runs only when the database file does not yet exist. A fresh install gets its whole
            // schema here, and onUpgrade is not called for it.
            DbSchemaCreation.CreateDbFirstTime(sqLiteDatabase);
        }
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // A database created at version 1 gets the version 2 changes here. One already at
            // version 2 or later skips them, so this step runs at most once for a given file.
            if (oldVersion < 2)
            {
                DbSchemaCreation.CreateDbVersion2(sqLiteDatabase);
            }
        }
    }

    /**
     * Loads the four hierarchy tables from string rows in one transaction, reading each array by
     * position. For example, the level row {"L1","D1","3","A"} becomes IdWordLevel L1,
     * IdWordDistrict D1, InOrderKey 3 and StWordLevelName A. Districts go in first, then levels,
     * tests and words, so parents precede their children. A district row needs at least 3 entries,
     * level and test rows 4, and word rows 5. The method returns true only when the whole batch
     * committed.
     */
    public boolean addBulkDataToDb(List<String[]> districtList, List<String[]> levelList,
                                   List<String[]> testList, List<String[]> wordList)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean returnee = true;

        try {
            // endTransaction in the finally block closes this transaction whatever happens. It
            // commits only when setTransactionSuccessful was reached; otherwise it rolls back
            // every insert made so far.
            db.beginTransaction();
            for (int i = 0; i < districtList.size(); i++) {
                String[] districtData = districtList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("IdWordDistrict", districtData[0]);
                contentValues.put("InOrderKey", districtData[1]);
                contentValues.put("StDistrictName", districtData[2]);
                // insertOrThrow, unlike insert, turns a rejected row into an SQLException. That
                // exception is what lets the catch block abandon the whole batch instead of
                // committing a partial load.
                db.insertOrThrow("WordDistrict", null , contentValues);
            }
            for (int i = 0; i < levelList.size(); i++) {
                String[] levelData = levelList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("IdWordLevel", levelData[0]);
                contentValues.put("IdWordDistrict", levelData[1]);
                contentValues.put("InOrderKey", levelData[2]);
                contentValues.put("StWordLevelName", levelData[3]);
                db.insertOrThrow("WordLevel", null , contentValues);
            }
            for (int i = 0; i < testList.size(); i++) {
                String[] testData = testList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("IdWordTest", testData[0]);
                contentValues.put("IdWordLevel", testData[1]);
                contentValues.put("InOrderKey", testData[2]);
                contentValues.put("StTestName", testData[3]);
                db.insertOrThrow("WordTest", null , contentValues);
            }
            for (int i = 0; i < wordList.size(); i++) {
                String[] wordData = wordList.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("IdWordy", wordData[0]);
                contentValues.put("IdWordTest", wordData[1]);
                contentValues.put("InOrderKey", wordData[2]);
                contentValues.put("StWord", wordData[3]);
                contentValues.put("StWordAnswer", wordData[4]);
                db.insertOrThrow("Wordy", null , contentValues);
            }
            // Reached only when all four loops finished without an exception, so the commit covers
            // every row or none.
            db.setTransactionSuccessful();

        }catch (SQLException e)
        {
            // Only SQLException is caught here. Any other exception still passes through finally,
            // which rolls back, and then propagates to the caller.
            returnee = false;
        }
        finally {
            db.endTransaction();
        }

        return returnee;
    }

    /**
     * Single-row insert outside any transaction. SQLiteDatabase.insert reports a rejected row by
     * returning -1 rather than throwing; otherwise the result is the new rowid.
     */
    public long insertWordDistrictData(String idWordDistrict, int inOrderKey, String stWordDistrictName)
    {
        long id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IdWordDistrict", idWordDistrict);
        contentValues.put("InOrderKey", inOrderKey);
        contentValues.put("StDistrictName", stWordDistrictName);
        id = db.insert("WordDistrict", null , contentValues);

        return id;
    }

    /**
     * Same single-row pattern for WordLevel. The district id is stored as given and is not checked
     * against WordDistrict here.
     */
    public long insertWordLevelData(String idWordLevel, String idWordDistrict, int inOrderKey, String stWordLevelName)
    {
        long id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IdWordLevel", idWordLevel);
        contentValues.put("IdWordDistrict", idWordDistrict);
        contentValues.put("InOrderKey", inOrderKey);
        contentValues.put("StWordLevelName", stWordLevelName);
        id = db.insert("WordLevel", null , contentValues);
        return id;
    }

    /**
     * Same single-row pattern for WordTest, linked to its level through IdWordLevel. The result is
     * the rowid, or -1 on failure.
     */
    public long insertWordTestData(String idWordTest, String idWordLevel, int inOrderKey, String stTestName)
    {
        long id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IdWordTest", idWordTest);
        contentValues.put("IdWordLevel", idWordLevel);
        contentValues.put("InOrderKey", inOrderKey);
        contentValues.put("StTestName", stTestName);
        id = db.insert("WordTest", null , contentValues);
        return id;
    }

    /**
     * Same single-row pattern for Wordy, storing the prompt and its answer under one test. The
     * result is the rowid, or -1 on failure.
     */
    public long insertWordyData(String idWordy, String idWordTest, int inOrderKey, String stWord, String stWordAnswer)
    {
        long id = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IdWordy", idWordy);
        contentValues.put("IdWordTest", idWordTest);
        contentValues.put("InOrderKey", inOrderKey);
        contentValues.put("StWord", stWord);
        contentValues.put("StWordAnswer", stWordAnswer);
        id = db.insert("Wordy", null , contentValues);
        return id;
    }

    /**
     * Adds a word to Wrongies only when no row with the same IdWordy exists yet. A repeat call
     * returns 0 without writing; a first call returns the rowid, or -1 from insert. Copies of the
     * test, level and district ids are stored with the word, which lets
     * GetWrongiesWithSpecificDistrict filter by district in a single table.
     */
    public long insertWrongiesData(String idWordy, String idWordTest, String idWordLevel, String idWordDistrict, int inOrderKey, String stWord, String stWordAnswer)
    {
        long id = 0;
        if(isAnyDataInWrongies(idWordy)) {
            return 0;
        }
        else {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IdWordy", idWordy);
            contentValues.put("IdWordTest", idWordTest);
            contentValues.put("IdWordLevel", idWordLevel);
            contentValues.put("IdWordDistrict", idWordDistrict);
            contentValues.put("InOrderKey", inOrderKey);
            contentValues.put("StWord", stWord);
            contentValues.put("StWordAnswer", stWordAnswer);
            id = db.insert("Wrongies", null, contentValues);
        }
        return id;

    }
    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the count
     * even when nothing matches. For example, a count of 0 gives false and a count of 2 gives
     * true. String.valueOf turns a null id into the text "null", so the lookup then compares
     * against that literal text.
     */
    public boolean isAnyDataInWrongies(String idWordy){
        int mCount= 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        // The id is bound through the ? placeholder rather than placed in the SQL text, so any
        // characters in it are treated as data.
        Cursor mCursor = db.rawQuery("select count(*) from Wrongies WHERE IdWordy= ?", new String[]{String.valueOf(idWordy)});
        mCursor.moveToFirst();
        mCount = mCursor.getInt(0);
        mCursor.close();

        return mCount>0;

    }
    /**
     * Same single-row count(*) check as isAnyDataInWrongies, here matching UsageEnum in FreeUsage.
     * It returns true when one or more rows carry the key.
     */
    public boolean isAnyDataInFreeUsage(String enumUsage){
        int mCount= 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor mCursor = db.rawQuery("select count(*) from FreeUsage WHERE UsageEnum= ?", new String[]{String.valueOf(enumUsage)});
        mCursor.moveToFirst();
        mCount = mCursor.getInt(0);
        mCursor.close();

        return mCount>0;

    }
    /**
     * Keeps the FreeUsage entry under the fixed key "WholeSale": it updates that entry when one
     * exists and inserts it otherwise. The two branches return different things. The update gives
     * the number of rows changed, such as 1; the insert gives the new rowid, or -1.
     */
    public long insertOrUpdateFreeLicence(UnlockFirm firmInfo){
        long id=0;
        if(isAnyDataInFreeUsage("WholeSale")){
            id = updateFreeUsageLicence(firmInfo,"WholeSale");
        }
        else {
            id= insertFreeUsageLicence(firmInfo,"WholeSale");
        }

        return  id;
    }
    /**
     * StartDate is written as text in the yyyy-MM-dd HH:mm:ss pattern, in the device's default
     * time zone. GetBulkFreeUsage parses back that same pattern.
     */
    public long insertFreeUsageLicence(UnlockFirm firmInfo, String key)
    {
        long id = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UsageEnum", key);
        contentValues.put("IsPaid", firmInfo.getIsPaid());
        contentValues.put("FirmName",firmInfo.getFirmName());
        contentValues.put("UsageCode",firmInfo.getUsageCode());
        contentValues.put("FirmCode",firmInfo.getFirmCode());
        contentValues.put("StartDate",dateFormat.format(date));
        id = db.insert("FreeUsage", null , contentValues);

        return id;
    }
    /**
     * Rewrites every FreeUsage row whose UsageEnum equals key and resets StartDate to the current
     * time; UsageEnum itself is left unchanged. The returned value is the number of rows changed,
     * which is 0 when nothing matched.
     */
    public long updateFreeUsageLicence(UnlockFirm firmInfo, String key)
    {
        long id = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsPaid", firmInfo.getIsPaid());
        contentValues.put("FirmName",firmInfo.getFirmName());
        contentValues.put("UsageCode",firmInfo.getUsageCode());
        contentValues.put("FirmCode",firmInfo.getFirmCode());
        contentValues.put("StartDate",dateFormat.format(date));
        // update returns an int row count, which is widened into the long id. The result is
        // therefore a count, not a rowid.
        id = db.update("FreeUsage", contentValues,"UsageEnum=?",new String[]{String.valueOf(key)});

        return id;
    }
    /**
     * Records a test in CompletedTests only the first time. A test already listed returns 0 and
     * keeps its original DateCompleted; a new one gets the current time and returns the rowid, or
     * -1.
     */
    public long insertCompletedData(String idWordTest)
    {
        long id = 0;
        if(isAnyDataInCompleted(idWordTest))
            return 0;
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("IdWordTest", idWordTest);
            contentValues.put("DateCompleted", dateFormat.format(date));
            id = db.insert("CompletedTests", null, contentValues);
        }
        return id;

    }
    /**
     * Same single-row count(*) check, here against CompletedTests by IdWordTest. It returns true
     * when one or more rows exist.
     */
    public boolean isAnyDataInCompleted(String idWordTest){
        int mCount= 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor mCursor = db.rawQuery("select count(*) from CompletedTests WHERE IdWordTest= ?", new String[]{String.valueOf(idWordTest)});
        mCursor.moveToFirst();
        mCount = mCursor.getInt(0);
        mCursor.close();

        return mCount>0;

    }
    /**
     * The table name is joined into the SQL text because table names cannot be bound as ?
     * parameters, so tableName must name an existing table. An unknown name makes rawQuery throw
     * instead of returning false.
     */
    public boolean isAnyDataExist(String tableName){
        int mCount= 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor mCursor = db.rawQuery("select count(*) from "+tableName, null);
        mCursor.moveToFirst();
        mCount = mCursor.getInt(0);
        mCursor.close();

        return mCount>0;

    }
    /**
     * Returns the match count itself, for example 3, rather than a boolean. Table and column names
     * are joined into the SQL text; only criteriaValue is bound.
     */
    public int isAnyDataExistInSpecificTable(String tableName,String criteriaField, String criteriaValue){
        int mCount= 0;

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor mCursor = db.rawQuery("select count(*) from "+tableName+" WHERE "+criteriaField+"=?", new String[]{String.valueOf(criteriaValue)});
        mCursor.moveToFirst();
        mCount = mCursor.getInt(0);
        mCursor.close();

        return mCount;

    }
    /**
     * Builds one line per district, ordered by InOrderKey, with fields separated by spaces. For
     * example, _id 4, id D1, order 2 and name A give "4 D1 2 A\n". Columns are read by their
     * position in the colmuns array, so that array's order must match the getInt and getString
     * calls.
     */
    public String GetAllData()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordDistrict","InOrderKey", "StDistrictName"};
        Cursor cursor = db.query("WordDistrict", colmuns, null, null, null,null, "InOrderKey" );
        StringBuffer buffer = new StringBuffer();
        while(cursor.moveToNext()){
            int cid = cursor.getInt(0);
            String wordDistrictId = cursor.getString(1);
            int orderKey = cursor.getInt(2);
            String wordDistrictName = cursor.getString(3);
            buffer.append(cid+ " " + wordDistrictId + " " +orderKey+" "+ wordDistrictName +"\n");
        }
        cursor.close();
        return buffer.toString();
    }
    /**
     * The result is only the number of Wrongies rows, as decimal text such as "3". The buffer
     * filled in the loop does not appear in what is returned.
     */
    public String GetAllDataOfWrongies()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"IdWordy","StWordAnswer","StWord","_id","InOrderKey", "IdWordDistrict", "IdWordTest"};
        Cursor cursor = db.query("Wrongies", colmuns, null, null, null,null, "InOrderKey" );
        StringBuffer buffer = new StringBuffer();
        int counter=0;
        while(cursor.moveToNext()){
            counter++;
            String idwordy = cursor.getString(0);
            String stWordanswer = cursor.getString(1);
            String stWord = cursor.getString(2);
            buffer.append("ID WORDY: "+idwordy+" - StWordanswer: "+stWordanswer+" - StWord: "+stWord);
        }
        cursor.close();
        return String.valueOf(counter);
    }
    /**
     * Same dump pattern as GetAllData for WordLevel, adding the parent district id as the third
     * field of each line. An empty table yields an empty string.
     */
    public String GetAllDataLevel()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordLevel","IdWordDistrict","InOrderKey", "StWordLevelName"};
        Cursor cursor = db.query("WordLevel", colmuns, null, null, null,null, "InOrderKey" );
        StringBuffer buffer = new StringBuffer();
        while(cursor.moveToNext()){
            int cid = cursor.getInt(0);
            String wordLevelId = cursor.getString(1);
            String wordDistrictId = cursor.getString(2);
            int orderKey = cursor.getInt(3);
            String wordLevelName = cursor.getString(4);
            buffer.append(cid+ " " + wordLevelId + " " + wordDistrictId + " " +orderKey+" "+ wordLevelName +"\n");
        }
        cursor.close();
        return buffer.toString();
    }
    /**
     * Lists the wrong answers saved for one district, ordered by InOrderKey, as Wrongies objects.
     * The row's _id is kept so the entry can later be passed to RemoveWrongyFromTable.
     */
    public ArrayList<Wrongies> GetWrongiesWithSpecificDistrict(String districtId){

        ArrayList<Wrongies> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordy","IdWordTest","IdWordLevel","IdWordDistrict","InOrderKey", "StWord", "StWordAnswer"};
        String selection = "IdWordDistrict =?";
        String[] selectionArgs = new String[] {districtId};
        Cursor cursor = db.query("Wrongies", colmuns, selection, selectionArgs, null,null, "InOrderKey"  );

        while(cursor.moveToNext()){
            // Column positions depend only on the query, so these lookups give the same indexes on
            // every pass of the loop.
            int iD = cursor.getColumnIndex("_id");
            int iDWordy = cursor.getColumnIndex("IdWordy");
            int iDTest = cursor.getColumnIndex("IdWordTest");
            int iDLevel = cursor.getColumnIndex("IdWordLevel");
            int iDDistrict = cursor.getColumnIndex("IdWordDistrict");
            int iDInOrder = cursor.getColumnIndex("InOrderKey");
            int iDWord = cursor.getColumnIndex("StWord");
            int iDStWordanswer = cursor.getColumnIndex("StWordAnswer");
            int idWrongies = cursor.getInt(iD);
            String idwordy = cursor.getString(iDWordy);
            String idWordTest = cursor.getString(iDTest);
            String idWordLevel = cursor.getString(iDLevel);
            String idWordDistrict = cursor.getString(iDDistrict);
            // InOrderKey is read as an int and handed on as its decimal text. The district, level
            // and test readers below take the stored text directly with getString.
            String orderKey = String.valueOf(cursor.getInt(iDInOrder));
            String stWord = cursor.getString(iDWord);
            String stWordanswer = cursor.getString(iDStWordanswer);
            Wrongies rec = new Wrongies();

            rec.setIdWrongies(idWrongies);
            rec.setIdWordy(idwordy);
            rec.setIdWordTest(idWordTest);
            rec.setIdWordLevel(idWordLevel);
            rec.setIdWordDistrict(idWordDistrict);
            rec.setInOrderKey((orderKey));
            rec.setStWord(stWord);
            rec.setStWordAnswer(stWordanswer);
            w.add(rec);

        }
        cursor.close();
        return  w;
    }
    /**
     * Reads every district ordered by InOrderKey. _id is selected but not copied into District, so
     * the result carries only the hierarchy id, order key and name.
     */
    public ArrayList<District> GetDistrictData()
    {
        ArrayList<District> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordDistrict","InOrderKey","StDistrictName"};
        Cursor cursor = db.query("WordDistrict", colmuns, null, null, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordDistrict");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDName = cursor.getColumnIndex("StDistrictName");
            String wordDistrictId = cursor.getString(iDIDWord);
            String orderKey = cursor.getString(iDInOrderKey);
            String wordDistrictName = cursor.getString(iDName);
            District d = new District();
            d.setIdWordDistrict(wordDistrictId);
            d.setInOrderKey(orderKey);
            d.setStDistrictName(wordDistrictName);
            w.add(d);
        }
        cursor.close();
        return  w;
    }
    /**
     * Returns the levels whose IdWordDistrict equals districtId, in InOrderKey order. An unknown
     * district id gives an empty list. GetFlashcardData uses this as its first step.
     */
    public ArrayList<Level> GetLevelData(String districtId)
    {
        ArrayList<Level> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordLevel","IdWordDistrict","InOrderKey","StWordLevelName"};

        String selection = "IdWordDistrict =?";
        String[] selectionArgs = new String[] {districtId};
        Cursor cursor = db.query("WordLevel", colmuns, selection, selectionArgs, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordLevel");
            int iDDistrict = cursor.getColumnIndex("IdWordDistrict");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDName = cursor.getColumnIndex("StWordLevelName");
            String wordLevelId = cursor.getString(iDIDWord);
            String wordDistrictId = cursor.getString(iDDistrict);
            String orderKey = cursor.getString(iDInOrderKey);
            String wordLevelName = cursor.getString(iDName);
            Level l = new Level();
            l.setIdWordLevel(wordLevelId);
            l.setIdWordDisrict(wordDistrictId);
            l.setInOrderKey(orderKey);
            l.setStWordLevelName(wordLevelName);
            w.add(l);
        }
        cursor.close();
        return  w;
    }
    /**
     * Returns the tests of a single level, in InOrderKey order. It fills each Testify the same way
     * as GetTestDataWithArray does.
     */
    public ArrayList<Testify> GetTestData(String levelId)
    {
        ArrayList<Testify> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordTest","IdWordLevel","InOrderKey","StTestName"};

        String selection = "IdWordLevel =?";
        String[] selectionArgs = new String[] {levelId};
        Cursor cursor = db.query("WordTest", colmuns, selection, selectionArgs, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordTest");
            int iDLevel = cursor.getColumnIndex("IdWordLevel");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDName = cursor.getColumnIndex("StTestName");
            String wordTestId = cursor.getString(iDIDWord);
            String wordLevel = cursor.getString(iDLevel);
            String orderKey = cursor.getString(iDInOrderKey);
            String wordTestName = cursor.getString(iDName);
            Testify t = new Testify();
            t.setIdWordLevel(wordLevel);
            t.setInOrderKey(orderKey);
            t.setIdWordTest(wordTestId);
            t.setStTestName(wordTestName);
            w.add(t);
        }
        cursor.close();
        return  w;
    }
    /**
     * Returns a FreeUsage with IsExist set to 0 when no row has this UsageEnum. Otherwise it
     * returns the object filled by GetBulkFreeUsage. The existence check and the read are two
     * separate queries.
     */
    public FreeUsage GetFreeUsage(String freeEnum)
    {
        FreeUsage usage = new FreeUsage();
        if(isAnyDataInFreeUsage(freeEnum)){
            usage =  GetBulkFreeUsage(freeEnum);
        }
        else {
                usage.setIsExist(0);
            }

    return  usage;
    }
    /**
     * Rows are ordered by _id, and each pass overwrites the same object. When several rows share a
     * UsageEnum, the one with the highest _id therefore wins. With no matching row, the object
     * comes back just as constructed, without IsExist set here.
     */
    public FreeUsage GetBulkFreeUsage(String freeUsage)
    {

        FreeUsage usage = new FreeUsage();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","UsageEnum","IsPaid","FirmName","UsageCode","FirmCode","StartDate"};

        String selection = "UsageEnum =?";
        String[] selectionArgs = new String[] {freeUsage};
        Cursor cursor = db.query("FreeUsage", colmuns, selection, selectionArgs, null,null, "_id" );
        while(cursor.moveToNext()){
            int idFreeIndex = cursor.getColumnIndex("_id");
            int freeUsageEnumIndex = cursor.getColumnIndex("UsageEnum");
            int freeIspaidIndex = cursor.getColumnIndex("IsPaid");
            int freeFirmNameIndex = cursor.getColumnIndex("FirmName");
            int freeUsageCodeIndex = cursor.getColumnIndex("UsageCode");
            int freeFirmCodeIndex = cursor.getColumnIndex("FirmCode");
            int freeStartDateIndex = cursor.getColumnIndex("StartDate");
            int idFree = cursor.getInt(idFreeIndex);
            String freeUsageEnum = cursor.getString(freeUsageEnumIndex);
            int freeIspaid = cursor.getInt(freeIspaidIndex);
            String freeFirmName = cursor.getString(freeFirmNameIndex);
            String freeUsageCode = cursor.getString(freeUsageCodeIndex);
            String freeFirmCode = cursor.getString(freeFirmCodeIndex);
            String datex = cursor.getString(freeStartDateIndex);
            // The date stays null when the stored text does not fit the pattern. The
            // ParseException is caught, and the remaining fields are still copied below.
            Date date =null;
            try{
                date = dateFormat.parse(datex);
            }
            catch (ParseException e)
            {

            }
            usage.setIsExist(1);
            usage.setID(idFree);
            usage.setUsagEnum(freeUsageEnum);
            usage.setIsPaid( freeIspaid);
            usage.setFirmName(freeFirmName);
            usage.setFirmCode(freeFirmCode);
            usage.setUsageCode(freeUsageCode);
            usage.setStartDate(date);
        }
        cursor.close();
        return  usage;
    }
    public ArrayList<Testify> GetTestDataWithArray(ArrayList<Level> arrLevel)
    {
        // Builds an IN clause with one ? for each level, binding the level ids in list order. For
        // example, three levels give "IdWordLevel in (?,?,?)". The tests come back sorted by
        // InOrderKey across all levels together, not grouped by level.
        String[] selectionArgs = new String[arrLevel.size()];
        for (int i = 0; i < arrLevel.size(); i++) {
            selectionArgs[i] = (arrLevel.get(i).getIdWordLevel());
        }
        ArrayList<Testify> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordTest","IdWordLevel","InOrderKey","StTestName"};

        // An empty level list produces "in ()", which SQLite accepts as a condition that matches
        // no row, so the method returns an empty list.
        String selection = "IdWordLevel in (" + TextUtils.join(",", Collections.nCopies(arrLevel.size(), "?")) + ")";

        Cursor cursor = db.query("WordTest", colmuns, selection, selectionArgs, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordTest");
            int iDLevel = cursor.getColumnIndex("IdWordLevel");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDName = cursor.getColumnIndex("StTestName");
            String wordTestId = cursor.getString(iDIDWord);
            String wordLevel = cursor.getString(iDLevel);
            String orderKey = cursor.getString(iDInOrderKey);
            String wordTestName = cursor.getString(iDName);
            Testify t = new Testify();
            t.setIdWordLevel(wordLevel);
            t.setInOrderKey(orderKey);
            t.setIdWordTest(wordTestId);
            t.setStTestName(wordTestName);
            w.add(t);
        }
        cursor.close();
        return  w;
    }
    /**
     * Same IN-clause pattern as GetTestDataWithArray, one ? for each test id, applied to Wordy.
     * The words of all the given tests come back merged in a single InOrderKey ordering.
     */
    public ArrayList<Wordy> GetWordDataWithArray(ArrayList<Testify> arrTest) {
        String [] selectionArgs = new String[arrTest.size()];
        for (int i = 0; i < arrTest.size(); i++) {
            selectionArgs[i] = (arrTest.get(i).getIdWordTest());
        }
        String inCriteria = " in (" + TextUtils.join(",", Collections.nCopies(arrTest.size(), "?")) + ")";
        ArrayList<Wordy> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordTest","IdWordy","InOrderKey","StWord","StWordAnswer"};
        Cursor cursor = db.query("Wordy", colmuns, "IdWordTest" + inCriteria, selectionArgs, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordy");
            int iDTest = cursor.getColumnIndex("IdWordTest");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDStWord = cursor.getColumnIndex("StWord");
            int iDStWordAnswer = cursor.getColumnIndex("StWordAnswer");
            String idWordY = cursor.getString(iDIDWord);
            String idWordTest = cursor.getString(iDTest);
            String orderKey = cursor.getString(iDInOrderKey);
            String stWord = cursor.getString(iDStWord);
            String stWordAnswer = cursor.getString(iDStWordAnswer);
            Wordy wo = new Wordy();
            wo.setIdWordTest(idWordTest);
            wo.setInOrderKey(orderKey);
            wo.setIdWordy(idWordY);
            wo.setStWord(stWord);
            wo.setStWordAnswer(stWordAnswer);
            w.add(wo);
        }
        cursor.close();
        return  w;
    }

    /**
     * Walks down the hierarchy in three queries: the district's levels, the tests under those
     * levels, and the words under those tests. If any step comes back empty, each following IN
     * clause is empty too, and the final list is empty.
     */
    public ArrayList<Wordy> GetFlashcardData(String districtId)
    {
        ArrayList<Level> arrLevel = GetLevelData(districtId);
        ArrayList<Testify> arrTest = GetTestDataWithArray(arrLevel);
        ArrayList<Wordy> arrWordy = GetWordDataWithArray(arrTest);
        return  arrWordy;
    }

    /**
     * Returns the words of a single test in InOrderKey order, filled the same way as
     * GetWordDataWithArray.
     */
    public ArrayList<Wordy> GetExamData(String testId)
    {
        ArrayList<Wordy> w = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordTest","IdWordy","InOrderKey","StWord","StWordAnswer"};
        String selection = "IdWordTest =?";
        String[] selectionArgs = new String[] {testId};
        Cursor cursor = db.query("Wordy", colmuns,selection, selectionArgs, null,null, "InOrderKey" );
        while(cursor.moveToNext()){
            int iDIDWord = cursor.getColumnIndex("IdWordy");
            int iDTest = cursor.getColumnIndex("IdWordTest");
            int iDInOrderKey = cursor.getColumnIndex("InOrderKey");
            int iDStWord = cursor.getColumnIndex("StWord");
            int iDStWordAnswer = cursor.getColumnIndex("StWordAnswer");
            String idWordY = cursor.getString(iDIDWord);
            String idWordTest = cursor.getString(iDTest);
            String orderKey = cursor.getString(iDInOrderKey);
            String stWord = cursor.getString(iDStWord);
            String stWordAnswer = cursor.getString(iDStWordAnswer);
            Wordy wo = new Wordy();
            wo.setIdWordTest(idWordTest);
            wo.setInOrderKey(orderKey);
            wo.setIdWordy(idWordY);
            wo.setStWord(stWord);
            wo.setStWordAnswer(stWordAnswer);
            w.add(wo);
        }
        cursor.close();
        return  w;
    }

    /**
     * Deletes by the Wrongies row's _id, the value GetWrongiesWithSpecificDistrict stores through
     * setIdWrongies, not by IdWordy. An id with no matching row deletes nothing, and no count is
     * returned.
     */
    public void RemoveWrongyFromTable(int idWrongy)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Wrongies" , "_id=?",new String[]{Integer.toString(idWrongy)});
    }

    /**
     * Looks up districts whose _id equals the given text. Each matching row is appended with no
     * line break, unlike GetAllData. No match gives an empty string.
     */
    public String GetSpecificData(String uid)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] colmuns = {"_id","IdWordDistrict","InOrderKey", "StDistrictName"};
        String selection = "_id =?";
        String[] selectionArgs = new String[] {uid};
        Cursor cursor = db.query("WordDistrict", colmuns,selection, selectionArgs, null,null, "InOrderKey" );
        StringBuffer buffer = new StringBuffer();
        while(cursor.moveToNext()){
            int cidIndex = cursor.getColumnIndex("_id");
            int wordDistrictIdIndex = cursor.getColumnIndex("IdWordDistrict");
            int orderKeyIndex = cursor.getColumnIndex("InOrderKey");
            int wordDistrictNameIndex = cursor.getColumnIndex("StDistrictName");
            int cid = cursor.getInt(cidIndex);
            String wordDistrictId = cursor.getString(wordDistrictIdIndex);
            int orderKey = cursor.getInt(orderKeyIndex);
            String wordDistrictName = cursor.getString(wordDistrictNameIndex);
            buffer.append(cid + " " + wordDistrictId + " " + orderKey + " " + wordDistrictName);
        }
        cursor.close();
        return buffer.toString();
    }

}
