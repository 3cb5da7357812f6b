/*
 * Drives the newer screens of AppContentActivity in the unpaid build by clicking real views. Every
 * test starts from a first page whose four rows have loaded. Helpers walk into the first district
 * and a level, and take test 1 with one word answered wrong. The tests check which rows are locked
 * behind the full-version dialog, the score, the stored wrong words, and the result page's mail
 * form. They also check how screens behave when the activity closes early, the network is off or
 * the service cannot be reached.
 */
package net.garrerex.almancak;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.fragments.ActualCategoriesOfTest;
import net.garrerex.almancak.fragments.ActualExamMain;
import net.garrerex.almancak.fragments.ActualExamReport;
import net.garrerex.almancak.fragments.ActualFirstPage;
import net.garrerex.almancak.fragments.ActualFullAd;
import net.garrerex.almancak.fragments.ActualTestList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The newer screens of the unpaid build, their lists coming from the word service. */
public class FreeModeTest extends AppTest {

    /**
     * Replaced by every start call, including the second one in the close-early test.
     */
    private AppContentActivity app;

    @Before
    public void openFirstPage() throws Exception {
        app = start(AppContentActivity.class);
        // The first page's list arrives asynchronously, so setup waits for all four rows before
        // any test clicks.
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).size() == 4);
    }

    private View view() {
        return shown(app).getView();
    }

    /**
     * With a null level it stops at the district's level list; otherwise it also opens that level
     * and waits for its two tests.
     */
    private void openDistrictAndLevel(String level) throws Exception {
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Başlangıç");
        // The district list also has four rows, so the wait looks for a title that only the
        // district list shows.
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).contains("Kelime Kartları"));
        if (level != null) {
            clickRow(view(), R.id.drawerListMain, R.id.listText, level);
            // The level's grid holds two tests, titled "1" and "2".
            waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).size() == 2);
        }
    }

    /** Takes test 1 of A1.1, answering the first word wrong and the others right. */
    private void takeTestWithOneWrong() throws Exception {
        // Maps each German word to its meaning, so the right option can be found from the word on
        // screen.
        Map<String, String> answers = answers();
        openDistrictAndLevel("A1.1 Testleri");
        clickRow(view(), R.id.drawerListMain, R.id.listText, "1");
        assertTrue(shown(app) instanceof ActualExamMain);
        // Waits until the exam's first word has arrived.
        waitFor(() -> ((TextView) view().findViewById(R.id.listText)).getText().length() > 0);
        for (int word = 0; word < 5; word++) {
            // The prompt word sits in listText, and the options sit in listText_1 to listText_4.
            String right = answers.get(((TextView) view().findViewById(R.id.listText)).getText().toString());
            for (int i = 1; i <= 4; i++) {
                String shownAnswer = text(id("listText_" + i));
                // For word 0 this picks the first option whose text differs from the right answer;
                // for words 1 to 4 it picks the right one. For example, if word 0's right answer
                // is option 1, option 2 is clicked; if word 3's right answer is option 4, option 4
                // is clicked.
                if (shownAnswer.equals(right) == (word > 0)) {
                    view().findViewById(id("frm_bg_" + i)).performClick();
                    break;
                }
            }
            if (word == 0) {
                // A wrong pick shows mainLayoutOption_5 and marks the right option, and only that
                // one, with the rightchoosing image.
                assertEquals(View.VISIBLE, view().findViewById(R.id.mainLayoutOption_5).getVisibility());
                for (int i = 1; i <= 4; i++) {
                    ImageView image = (ImageView) view().findViewById(id("item_image_" + i));
                    int drawable = shadowOf(image.getDrawable()).getCreatedFromResId();
                    assertEquals(text(id("listText_" + i)).equals(right), drawable == R.drawable.rightchoosing);
                }
                // After a wrong answer the exam waits for this click before moving on.
                view().findViewById(R.id.frm_next).performClick();
            } else {
                // A right answer moves on without a click; advancing the clock by 600 ms lets that
                // delayed step run.
                shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(600));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Option views are numbered, so their ids are looked up by name; getIdentifier returns 0 for
     * an unknown name.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageListsTheServiceDistrictsWithOnlyTheFirstOpen() throws Exception {
        // Four rows are shown, but only Başlangıç opens. Orta must raise the full-version dialog
        // and leave the first page in place, while Tam Sürüm opens ActualFullAd.
        assertEquals(Arrays.asList("Başlangıç", "Orta", "İleri", "Tam Sürüm"), rows(view(), R.id.drawerListMain, R.id.listText));
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Orta");
        assertTrue(dialogText().startsWith("Tam Sürüme Geçiş Yapın"));
        assertTrue(shown(app) instanceof ActualFirstPage);
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Tam Sürüm");
        assertTrue(shown(app) instanceof ActualFullAd);
    }

    @Test
    public void districtListsItsLevelsWithOnlyTheFirstOpen() throws Exception {
        openDistrictAndLevel(null);
        // Only A1.1 opens; A1.2 raises the same dialog, and the back row returns to the first
        // page.
        assertEquals(Arrays.asList("A1.1 Testleri", "A1.2 Testleri", "Kelime Kartları", "< Geri Dön"),
                rows(view(), R.id.drawerListMain, R.id.listText));
        clickRow(view(), R.id.drawerListMain, R.id.listText, "A1.2 Testleri");
        assertTrue(dialogText().startsWith("Tam Sürüme Geçiş Yapın"));
        assertTrue(shown(app) instanceof ActualCategoriesOfTest);
        clickRow(view(), R.id.drawerListMain, R.id.listText, "< Geri Dön");
        assertTrue(shown(app) instanceof ActualFirstPage);
    }

    @Test
    public void levelShowsItsTestsInTheGrid() throws Exception {
        openDistrictAndLevel("A1.1 Testleri");
        assertTrue(shown(app) instanceof ActualTestList);
        // Tests are titled by their number.
        assertEquals(Arrays.asList("1", "2"), rows(view(), R.id.drawerListMain, R.id.listText));
    }

    @Test
    public void examMarksAndStoresTheWrongWordThenScoresTheTest() throws Exception {
        takeTestWithOneWrong();
        assertTrue(shown(app) instanceof ActualExamReport);
        // Four right answers out of five words give 80 points.
        assertEquals("80", text(R.id.txtPoint));
        assertTrue(text(R.id.txtPointDesc).startsWith("Sınav puanınız fena değil"));
        // The one wrong word is stored under district id 10.
        assertEquals(1, app.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());

        // Back on the test list, test 1's row must now show the testyes image.
        view().findViewById(R.id.btnReturnExam).performClick();
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).size() == 2);
        ImageView first = (ImageView) ((android.support.v7.widget.RecyclerView) view().findViewById(R.id.drawerListMain))
                .getChildAt(0).findViewById(R.id.item_image);
        assertEquals(R.drawable.testyes, shadowOf(first.getDrawable()).getCreatedFromResId());
        // The same button id on the test list leads back to the level list, which now has a row
        // counting the one stored wrong word.
        view().findViewById(R.id.btnReturnExam).performClick();
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).contains("Yanlışlar: (1)"));
    }

    @Test
    public void resultPageWarnsOnBadFieldsAndMailsTheWrongWords() throws Exception {
        takeTestWithOneWrong();
        EditText name = (EditText) view().findViewById(R.id.txtUserName);
        EditText mail = (EditText) view().findViewById(R.id.txtUserMail);
        // With both fields empty, the name warning comes first; the mail is checked only once a
        // name has been typed.
        view().findViewById(R.id.contButton).performClick();
        assertTrue(dialogText().contains("Adınızı yazınız"));
        name.setText("Ayşe");
        mail.setText("ayse@");
        view().findViewById(R.id.contButton).performClick();
        assertTrue(dialogText().contains("Lütfen geçerli bir e-posta adresi yazınız."));
        mail.setText("ayse@example.com");
        view().findViewById(R.id.contButton).performClick();
        waitFor(() -> dialogText().startsWith("Başarılı!"));
        // The service's outbox must record a SendToVisitor request that carries the typed address.
        assertTrue(Arrays.stream(outbox().split("\n"))
                .anyMatch(l -> l.contains("SendToVisitor") && l.contains("\"mail\":\"ayse@example.com\"")));
    }

    /**
     * Passes when closing the activity mid-request throws nothing. After the first close a new
     * activity is started, so the second close can happen one screen deeper.
     */
    @Test
    public void closingTheDistrictOrTheLevelBeforeItsListArrivesKeepsTheApp() throws Exception {
        // tapRow leaves the district list's request running, and closeAfter destroys the activity
        // before the reply is handled.
        closeAfter(() -> tapRow(view(), R.id.drawerListMain, R.id.listText, "Başlangıç"));
        openFirstPage();
        openDistrictAndLevel(null);
        closeAfter(() -> tapRow(view(), R.id.drawerListMain, R.id.listText, "A1.1 Testleri"));
    }

    @Test
    public void resultPageShowsAFailedMailAndNoSpinnerWithoutConnection() throws Throwable {
        takeTestWithOneWrong();
        ((EditText) view().findViewById(R.id.txtUserName)).setText("Ayşe");
        ((EditText) view().findViewById(R.id.txtUserMail)).setText("ayse@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the page must warn at once and leave no ProgressDialog showing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view().findViewById(R.id.contButton).performClick();
        assertTrue(dialogText().startsWith("İnternet Hatası!"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Restores the network and then cuts only the service, so the request goes out, fails with
        // the HATA! dialog, and the result page stays in place.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        withServiceDown(() -> {
            view().findViewById(R.id.contButton).performClick();
            waitFor(() -> dialogText().startsWith("HATA!"));
            assertTrue(shown(app) instanceof ActualExamReport);
        }, "http");
    }

    @Test
    public void examWithoutItsWordsWarnsAndReturnsToTheTests() throws Throwable {
        openDistrictAndLevel("A1.1 Testleri");
        // With the service down the exam cannot load its words. The app must then return to the
        // test list and add a dialog fragment tagged İletişim Hatası.
        withServiceDown(() -> {
            clickRow(view(), R.id.drawerListMain, R.id.listText, "1");
            waitFor(() -> shown(app) instanceof ActualTestList);
            assertTrue(app.getSupportFragmentManager().findFragmentByTag("İletişim Hatası").isAdded());
        }, "http");
    }

    @Test
    public void networkErrorShowsTheErrorText() throws Throwable {
        withServiceDown(() -> {
            clickRow(view(), R.id.drawerListMain, R.id.listText, "Başlangıç");
            // With the service down, the district's list request fails, and the page must show
            // textVolleyError holding the error_timeout string.
            waitFor(() -> view().findViewById(R.id.textVolleyError).getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.error_timeout), text(R.id.textVolleyError));
        }, "http");
    }
}
