/*
 * Drives the older screens through Robolectric: the level list of MainPageActivity and the
 * fragments MainActivity shows for the "value" and "name" extras it is started with. openMain
 * builds and resumes the activity and keeps both the controller and the activity. The helpers
 * view, text, click and answer then act on whichever fragment is shown at the moment of the call.
 * Each test walks one path a user takes, such as picking a test, answering, being asked a missed
 * word again or sending a form, and checks the screen that follows, the rows the database holds
 * and the lines recorded in outbox. The forms are sent once inside withServiceDown and once
 * outside it, so both the error dialog and the success dialog are reached.
 */
package net.garrerex.almancak;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.garrerex.almancak.activities.MainActivity;
import net.garrerex.almancak.activities.MainPageActivity;
import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.fragments.CategoriedTests;
import net.garrerex.almancak.fragments.CategoriesOfTest;
import net.garrerex.almancak.fragments.FragmentCommunitionWithUs;
import net.garrerex.almancak.fragments.FragmentExamMain;
import net.garrerex.almancak.fragments.FragmentExamReport;
import net.garrerex.almancak.fragments.WrongiesTestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens: MainPageActivity and the screens of MainActivity. */
public class OlderScreensTest extends AppTest {

    /**
     * Set by openMain and read by every helper below, so a test must call openMain before using
     * them.
     */
    private MainActivity main;

    private MainActivity openMain(String value, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("value", value).putExtra("name", name);
        // setup() takes the activity through create, start and resume, so its first fragment
        // exists when this returns.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Storing the controller in the inherited field lets a test destroy the activity later, as
        // the contact test does.
        controller = started;
        main = started.get();
        return main;
    }

    private View view() {
        // Looked up on each call because answering or tapping a row replaces the shown fragment.
        return shown(main).getView();
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    private void click(String row) throws Exception {
        // The drawer rows may fill in after the fragment appears, so the click is made only once
        // waitFor sees the row text among the rows.
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).contains(row));
        clickRow(view(), R.id.drawerListMain, R.id.listText, row);
    }

    /** Picks the right or a wrong one of the five choices ("A)   ev") of the word on screen. */
    private void answer(String prefix, Map<String, String> answers, boolean right) {
        // answers maps each word to its meaning, so the word shown in txtQue gives the meaning
        // that marks the right choice.
        String rightAnswer = answers.get(text(R.id.txtQue));
        for (int i = 1; i <= 5; i++) {
            // The choice ids are resolved by name; for example, prefix "txtAns" with i 3 gives the
            // id txtAns3.
            TextView choice = (TextView) view().findViewById(main.getResources().getIdentifier(prefix + i, "id", main.getPackageName()));
            // substring(5) drops the five-character label, so "A)   ev" leaves "ev". The first
            // choice whose match equals right is clicked, so right false picks the first wrong
            // choice. If no choice qualifies, nothing is clicked.
            if (choice.getText().toString().substring(5).equals(rightAnswer) == right) {
                choice.performClick();
                break;
            }
        }
        // Idling 600 ms lets the delayed step after a pick, such as moving to the next word, run
        // before the caller reads the screen.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void mainPageListsTheServiceDistrictsAndOpensMainActivity() throws Exception {
        MainPageActivity page = start(MainPageActivity.class);
        // Waits for all five rows: three levels followed by "Hakkımızda" and "İletişim".
        waitFor(() -> rows(shown(page).getView(), R.id.drawerListMain, R.id.listText).size() == 5);
        assertEquals(Arrays.asList("Başlangıç Seviyesi", "Orta Seviye", "İleri Seviyesi", "Hakkımızda", "İletişim"),
                rows(shown(page).getView(), R.id.drawerListMain, R.id.listText));
        clickRow(shown(page).getView(), R.id.drawerListMain, R.id.listText, "Orta Seviye");
        // The row click must start MainActivity, and "Orta Seviye" must carry value "20" and name
        // "Orta".
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("value"));
        assertEquals("Orta", next.getStringExtra("name"));
    }

    @Test
    public void examListFromTheServiceOpensTheTappedTest() throws Exception {
        // Value "0" makes MainActivity show the exam list, whose five rows each carry a title, a
        // letter range and a question count.
        openMain("0", null);
        waitFor(() -> rows(view(), R.id.listExamList, R.id.testTitle).size() == 5);
        assertEquals("Test 2", rows(view(), R.id.listExamList, R.id.testTitle).get(1));
        assertEquals("(Aut ... Tür)", rows(view(), R.id.listExamList, R.id.testLetter).get(1));
        assertEquals(" - 5 soru", rows(view(), R.id.listExamList, R.id.testRowCount).get(1));
        tapRow(view(), R.id.listExamList, R.id.testTitle, "Test 2");
        // Commits the fragment change started by the tap, so the container's view can be read
        // right away.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.txtQue).performClick();
        assertTrue(shown(main) instanceof FragmentExamMain);
        // The word arrives after the fragment shows, so the test waits for a non-empty txtQue.
        waitFor(() -> text(R.id.txtQue).length() > 0);
        assertTrue(Arrays.asList("Auto", "Tisch", "Stuhl", "Fenster", "Tür").contains(text(R.id.txtQue)));
    }

    @Test
    public void contactFormWarnsThenSendsTheMessage() throws Throwable {
        // Value "1" opens the contact form directly.
        openMain("1", null);
        assertTrue(shown(main) instanceof FragmentCommunitionWithUs);
        view().findViewById(R.id.contButton).performClick();
        // Pressing send with every field empty must open a warning that begins with the missing
        // name.
        assertTrue(dialogText().startsWith("Uyarı\nAdınızı yazınız"));
        ((EditText) view().findViewById(R.id.txtUserName)).setText("Zeynep");
        ((EditText) view().findViewById(R.id.txtUserMail)).setText("zeynep@example.com");
        ((EditText) view().findViewById(R.id.txtMessage)).setText("Uygulama çok güzel.");
        // With the "http" service down, the send must end in the HATA! dialog; the next send runs
        // with the service back up.
        withServiceDown(() -> {
            view().findViewById(R.id.contButton).performClick();
            waitFor(() -> dialogText().startsWith("HATA!"));
        }, "http");
        view().findViewById(R.id.contButton).performClick();
        waitFor(() -> dialogText().startsWith("Başarılı!"));
        assertTrue(Arrays.stream(outbox().split("\n"))
                .anyMatch(l -> l.contains("GetUserMessage") && l.contains("Uygulama çok güzel.")));
        // Destroying the activity must shut down the object returned by getT1.
        controller.destroy();
        assertTrue(shadowOf(main.getT1()).isShutdown());
    }

    @Test
    public void districtTestAsksWrongWordsAgainThenReportsAndMails() throws Throwable {
        Map<String, String> answers = answers();
        // Value "10" with name "Başlangıç" opens the category list of that district.
        openMain("10", "Başlangıç");
        assertTrue(shown(main) instanceof CategoriesOfTest);
        click("A1.1 Testleri");
        assertTrue(shown(main) instanceof CategoriedTests);
        click("A1.1 -  Test 1");
        waitFor(() -> text(R.id.txtQue).length() > 0);
        // Kept to check that this word, answered wrong now, is asked again at the end.
        String missed = text(R.id.txtQue);
        answer("txtAns", answers, false);
        // A wrong pick shows commandTbl, the panel holding contButton. The loop below checks that
        // only the right choice is painted answerGreen.
        assertEquals(View.VISIBLE, view().findViewById(R.id.commandTbl).getVisibility());
        for (int i = 1; i <= 5; i++) {
            TextView choice = (TextView) view().findViewById(main.getResources().getIdentifier("txtAns" + i, "id", main.getPackageName()));
            boolean isRight = choice.getText().toString().substring(5).equals(answers.get(missed));
            assertEquals(isRight, ((ColorDrawable) choice.getBackground()).getColor() == main.getResources().getColor(R.color.answerGreen));
        }
        // contButton moves on, and the wrong word must now be stored once for district "10".
        view().findViewById(R.id.contButton).performClick();
        assertEquals(1, main.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());
        // The test has five words, so after the miss, four right answers finish the rest and the
        // missed word comes back.
        for (int i = 0; i < 4; i++) answer("txtAns", answers, true);
        assertEquals(missed, text(R.id.txtQue));
        answer("txtAns", answers, true);

        assertTrue(shown(main) instanceof FragmentExamReport);
        // The score counts first answers only: 4 right out of 5 gives 80, even though the missed
        // word was later answered right.
        assertEquals("80", text(R.id.txtPoint));
        ((EditText) view().findViewById(R.id.txtUserName)).setText("Can");
        ((EditText) view().findViewById(R.id.txtUserMail)).setText("can@example.com");
        withServiceDown(() -> {
            view().findViewById(R.id.contButton).performClick();
            waitFor(() -> dialogText().startsWith("HATA!"));
        }, "https");
        view().findViewById(R.id.contButton).performClick();
        waitFor(() -> dialogText().startsWith("Başarılı!"));
        assertTrue(Arrays.stream(outbox().split("\n"))
                .anyMatch(l -> l.contains("SendMailToVisitor") && l.contains("can@example.com")));
        // closeAfter is handed one more press of contButton once the mail has succeeded.
        closeAfter(() -> view().findViewById(R.id.contButton).performClick());
    }

    @Test
    public void wrongWordReviewRemovesTheWordsAnsweredRight() throws Exception {
        Map<String, String> answers = answers();
        // Stores Auto/araba as a wrong word of district "10", so the drawer offers a review of one
        // word.
        new DbProcessAdapter(RuntimeEnvironment.getApplication()).insertWrongiesData("100201", "1002", "101", "10", 1, "Auto", "araba");
        openMain("10", "Başlangıç");
        click("Yanlış Kelimeler (1 kelime)");
        assertTrue(shown(main) instanceof WrongiesTestFragment);
        assertEquals("Auto", text(R.id.txtQue));
        answer("txtWAns", answers, true);
        // A right answer removes the word, leaving none for the district, and the review ends with
        // the congratulation dialog.
        assertEquals(0, main.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());
        assertTrue(dialogText().startsWith("Tebrikler!"));
    }

    @Test
    public void reviewOfFiveWrongWordsTwoSharingTheirMeaningOffersFiveDistinctChoices() throws Exception {
        DbProcessAdapter db = new DbProcessAdapter(RuntimeEnvironment.getApplication());
        // Haus and Heim share "ev", so the screen has to keep the five offered choices distinct
        // despite the repeated meaning.
        String[][] words = {{"Haus", "ev"}, {"Heim", "ev"}, {"Wasser", "su"}, {"Auto", "araba"}, {"Tisch", "masa"}};
        for (int i = 0; i < words.length; i++) {
            // Ids run from "100100" to "100104" in test "1001", with order 1 to 5.
            db.insertWrongiesData("10010" + i, "1001", "101", "10", i + 1, words[i][0], words[i][1]);
        }
        openMain("10", "Başlangıç");
        click("Yanlış Kelimeler (5 kelime)");
        java.util.Set<String> choices = new java.util.HashSet<>();
        for (int i = 1; i <= 5; i++) {
            choices.add(((TextView) view().findViewById(main.getResources().getIdentifier("txtWAns" + i, "id", main.getPackageName())))
                    .getText().toString().substring(5));
        }
        // The five choice texts must be distinct, and one of them must be the meaning of the word
        // on screen.
        assertEquals(5, choices.size());
        assertTrue(Arrays.stream(words).anyMatch(w -> w[0].equals(text(R.id.txtQue)) && choices.contains(w[1])));
    }
}
