/*
 * Checks the storage rules the screens depend on by calling DbProcessAdapter, DbProcessPaid,
 * DbProcessDecorator and HelperMethods directly, with no screen open. Each test first asserts the
 * starting state it needs and then the state left after one or two calls, for example the row
 * counts after a repeated insert.
 */
package net.garrerex.almancak;

import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.db.DbProcessDecorator;
import net.garrerex.almancak.db.DbProcessPaid;
import net.garrerex.almancak.extras.HelperMethods;
import net.garrerex.almancak.pojo.UnlockFirm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The storage rules and checks that the screens rest on. */
public class RulesTest extends AppTest {

    /**
     * A new adapter for each test, since JUnit makes a new instance for each test method.
     */
    private final DbProcessAdapter db = new DbProcessAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void wrongWordsAndFinishedTestsAreStoredOnce() {
        assertTrue(db.insertWrongiesData("100101", "1001", "101", "10", 1, "Haus", "ev") > 0);
        // Inserting the same id again returns 0 and adds no row, so the count for district "10"
        // stays at 1.
        assertEquals(0, db.insertWrongiesData("100101", "1001", "101", "10", 1, "Haus", "ev"));
        assertEquals(1, HelperMethods.GetDistrictWrongiesCount(db, "10"));
        assertEquals(0, HelperMethods.GetDistrictWrongiesCount(db, "20"));

        assertFalse(HelperMethods.isAnyDataExistInSpecificTestId(db, "1001"));
        HelperMethods.ControlAndAddCompleted(db, "1001");
        // The second call finds test "1001" already completed and adds nothing, leaving exactly
        // one CompletedTests row.
        HelperMethods.ControlAndAddCompleted(db, "1001");
        assertTrue(HelperMethods.isAnyDataExistInSpecificTestId(db, "1001"));
        assertEquals(1, db.isAnyDataExistInSpecificTable("CompletedTests", "IdWordTest", "1001"));
    }

    @Test
    public void licenceRowIsReplacedNotAddedAndThisBuildIsUnpaid() {
        assertFalse(HelperMethods.isAppPaid());
        assertEquals(0, HelperMethods.getFreeUsageData(db, "WholeSale").getIsExist());
        UnlockFirm firm = new UnlockFirm();
        firm.setFirmName("Birinci Kurs");
        firm.setIsPaid(0);
        // Both licences are kept under the "WholeSale" key, and the second call overwrites the
        // first instead of adding a row.
        HelperMethods.InsertOrUpdateFreeLicence(db, firm);
        firm.setFirmName("İkinci Kurs");
        firm.setIsPaid(1);
        HelperMethods.InsertOrUpdateFreeLicence(db, firm);
        assertEquals(1, db.isAnyDataExistInSpecificTable("FreeUsage", "UsageEnum", "WholeSale"));
        assertEquals("İkinci Kurs", HelperMethods.getFreeUsageData(db, "WholeSale").getFirmName());
        assertEquals(1, HelperMethods.getFreeUsageData(db, "WholeSale").getIsPaid());
    }

    @Test
    public void bundledDataIsLoadedOnceAndFlashCardsCoverEveryLevelOfTheDistrict() {
        DbProcessPaid paid = new DbProcessPaid(RuntimeEnvironment.getApplication());
        assertTrue(paid.isDataWorkNeeded());
        // Loads the bundled data, after which isDataWorkNeeded returns false, so a second load is
        // not asked for.
        assertTrue(paid.PerpareDataForUsage());
        assertFalse(paid.isDataWorkNeeded());
        assertEquals(15, db.GetFlashcardData("10").size());
        assertEquals(5, db.GetFlashcardData("20").size());
        // A new level "103" in district "10", with one test and one word, raises the district's
        // cards from 15 to 16. The cards therefore come from every level of the district.
        db.insertWordLevelData("103", "10", 3, "A1.3");
        db.insertWordTestData("1031", "103", 1, "1");
        db.insertWordyData("103101", "1031", 1, "Brot", "ekmek");
        assertEquals(16, db.GetFlashcardData("10").size());
    }

    @Test
    public void serviceDownloadFillsEveryEmptyTable() throws Exception {
        DbProcessDecorator decorator = new DbProcessDecorator(RuntimeEnvironment.getApplication());
        // On an empty database a download is needed. The tables are filled after ManageSolidData
        // returns, so the test waits for the Wordy table before counting.
        assertTrue(decorator.isJsonConnectionNeeded());
        decorator.ManageSolidData();
        waitFor(() -> db.isAnyDataExist("Wordy"));
        assertEquals(3, db.GetDistrictData().size());
        assertEquals(15, db.GetFlashcardData("10").size());
    }
}
