/*
 * Drives the newer screens of AppContentActivity through Robolectric: flash cards, the wrong-word
 * review, the full-version, unlock and contact pages, the unlocked mode and the speech and sound
 * toggles. It also covers the reminder that ActualMainPageActivity schedules on start.
 * openFirstPage starts the activity and waits for its drawer, and the helpers view, open and text
 * read the fragment shown at that moment, so each step sees the screen the last click produced.
 * unlock writes a paid licence straight to the database, and the tests that need the unlocked mode
 * call it before the activity starts. Service outages come from withServiceDown, so each form
 * meets both its error dialog and its success dialog.
 */
package net.garrerex.almancak;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrerex.almancak.activities.ActualMainPageActivity;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.db.DbProcessPaid;
import net.garrerex.almancak.extras.NotificationPublisher;
import net.garrerex.almancak.fragments.ActualCategoriesOfTest;
import net.garrerex.almancak.fragments.ActualCommunication;
import net.garrerex.almancak.fragments.ActualExamMain;
import net.garrerex.almancak.fragments.ActualFirstPage;
import net.garrerex.almancak.fragments.ActualFlashcard;
import net.garrerex.almancak.fragments.ActualFreeUsage;
import net.garrerex.almancak.fragments.ActualFullAd;
import net.garrerex.almancak.fragments.ActualTestList;
import net.garrerex.almancak.fragments.ActualWrongies;
import net.garrerex.almancak.pojo.UnlockFirm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flash cards, the wrong-word review, the full-version, unlock and contact pages, the unlocked mode, sound and reminder. */
public class ScreensTest extends AppTest {

    /**
     * Replaced by every openFirstPage call; the contact test starts the page twice.
     */
    private AppContentActivity app;

    private AppContentActivity openFirstPage(int rowCount) throws Exception {
        app = start(AppContentActivity.class);
        // The drawer fills after start, so the wait ends once it holds rowCount rows; every test
        // here expects four.
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).size() == rowCount);
        return app;
    }

    private View view() {
        return shown(app).getView();
    }

    private void open(String row, String expectedRow) throws Exception {
        // Clicking a drawer row swaps the list, and waiting for expectedRow makes sure the next
        // list is in place before the test reads or clicks it.
        clickRow(view(), R.id.drawerListMain, R.id.listText, row);
        waitFor(() -> rows(view(), R.id.drawerListMain, R.id.listText).contains(expectedRow));
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    /** Stores the firm licence as a successful unlock does: the unlocked mode behind the check. */
    private static void unlock() {
        Context context = RuntimeEnvironment.getApplication();
        // The bundled data is loaded before the licence is stored, so the unlocked screens have
        // local words to read.
        new DbProcessPaid(context).PerpareDataForUsage();
        UnlockFirm firm = new UnlockFirm();
        firm.setFirmName("Deneme Dil Kursu");
        firm.setFirmCode("K1");
        firm.setUsageCode("U1");
        firm.setIsPaid(1);
        // The row carries isPaid 1 together with the firm and usage codes; the firm name is later
        // shown in txtUsageFirst.
        new net.garrerex.almancak.db.DbProcessAdapter(context).insertOrUpdateFreeLicence(firm);
    }

    @Test
    public void flashCardsShowEachWordOfTheDistrictWithItsMeaning() throws Exception {
        openFirstPage(4);
        // Opening the district must list "Kelime Kartları" among its rows.
        open("Başlangıç", "Kelime Kartları");
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Kelime Kartları");
        assertTrue(shown(app) instanceof ActualFlashcard);
        waitFor(() -> text(R.id.listText).length() > 0);
        assertEquals("Başlangıç - Kelime Kartları", text(R.id.txtMapx));
        java.util.Map<String, String> answers = answers();
        // District "10" has 15 cards. For each card, the meaning in listText_1 must match the
        // answers map entry for the word in listText before frm_next moves on.
        for (int card = 0; card < 15; card++) {
            assertEquals(answers.get(text(R.id.listText)), text(R.id.listText_1));
            view().findViewById(R.id.frm_next).performClick();
        }
        // Passing the last card opens the congratulation dialog, and its positive button leads
        // back to the category list.
        assertTrue(dialogText().startsWith("Tebrikler!"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(app) instanceof ActualCategoriesOfTest);
    }

    @Test
    public void reviewRemovesTheWordsAnsweredRightAndAsksTheWrongOnesAgain() throws Exception {
        openFirstPage(4);
        // Two wrong words of district "10" make the drawer row read "Yanlışlar: (2)".
        app.dbProcessAdapter.insertWrongiesData("100101", "1001", "101", "10", 1, "Haus", "ev");
        app.dbProcessAdapter.insertWrongiesData("100102", "1001", "101", "10", 2, "Wasser", "su");
        open("Başlangıç", "Yanlışlar: (2)");
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Yanlışlar: (2)");
        assertTrue(shown(app) instanceof ActualWrongies);
        String first = text(R.id.listText);
        // A wrong pick keeps the word stored, and frm_next then shows the other word.
        answer(false);
        view().findViewById(R.id.frm_next).performClick();
        assertEquals(2, app.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());
        assertFalse(first.equals(text(R.id.listText)));
        answer(true);
        // The word missed earlier comes back once the other word is answered right, and each right
        // answer removes one stored row.
        assertEquals(first, text(R.id.listText));
        assertEquals(1, app.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());
        answer(true);
        assertEquals(0, app.dbProcessAdapter.GetWrongiesWithSpecificDistrict("10").size());
        assertTrue(dialogText().startsWith("Tebrikler!"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(app) instanceof ActualCategoriesOfTest);
    }

    /** Picks the right or a wrong one of the four choices of the word on screen. */
    private void answer(boolean right) {
        // Only Haus and Wasser are stored in that test, so any word other than Haus is Wasser,
        // whose meaning is "su".
        String rightAnswer = "Haus".equals(text(R.id.listText)) ? "ev" : "su";
        for (int i = 1; i <= 4; i++) {
            int id = app.getResources().getIdentifier("listText_" + i, "id", app.getPackageName());
            if (text(id).equals(rightAnswer) == right) {
                // The click goes to frm_bg_i, the frame paired with the text listText_i; for
                // example, i 2 pairs listText_2 with frm_bg_2.
                view().findViewById(app.getResources().getIdentifier("frm_bg_" + i, "id", app.getPackageName())).performClick();
                break;
            }
        }
        // Idling 600 ms lets the delayed move to the next word run before the caller reads the
        // screen.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void fullVersionPageOpensFromTheLockedItemAndLeadsBack() throws Exception {
        openFirstPage(4);
        // Without a licence, "Orta" opens a dialog whose negative button leads to the full-version
        // page.
        clickRow(view(), R.id.drawerListMain, R.id.listText, "Orta");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shown(app) instanceof ActualFullAd);
        view().findViewById(R.id.btnReturnExam).performClick();
        assertTrue(shown(app) instanceof ActualFirstPage);
    }

    @Test
    public void unlockWarnsOnEmptyFieldsAndTheLicenceServerRefuses() throws Throwable {
        openFirstPage(4);
        view().findViewById(R.id.unlock_app).performClick();
        assertTrue(shown(app) instanceof ActualFreeUsage);
        view().findViewById(R.id.contButton).performClick();
        // The warnings for the empty fields come after one "Uyarı" line and are joined with
        // "\r\n".
        assertEquals("Uyarı\nKurs kodunu yazınız\r\nSize verilen Parolayı yazınız", dialogText());
        ((EditText) view().findViewById(R.id.txtFirmCode)).setText("K1");
        ((EditText) view().findViewById(R.id.txtPass)).setText("1234");
        view().findViewById(R.id.contButton).performClick();
        // With the service up, K1/1234 must be refused with code 401 and the server's message.
        // With "https" down, the page reports code 400 instead.
        waitFor(() -> dialogText().startsWith("Hata Kodu: 401"));
        assertTrue(dialogText().endsWith("Kurs kodu veya parola geçersiz."));
        withServiceDown(() -> {
            view().findViewById(R.id.contButton).performClick();
            waitFor(() -> dialogText().startsWith("Hata Kodu: 400"));
        }, "https");
        closeAfter(() -> view().findViewById(R.id.contButton).performClick());
        // Neither the refusal nor the failure may store a licence, so the WholeSale row still does
        // not exist.
        assertEquals(0, app.dbProcessAdapter.GetFreeUsage("WholeSale").getIsExist());
    }

    @Test
    public void contactPageWarnsThenSendsTheMessage() throws Throwable {
        unlock();
        openFirstPage(4);
        clickRow(view(), R.id.drawerListMain, R.id.listText, "İletişim");
        assertTrue(shown(app) instanceof ActualCommunication);
        view().findViewById(R.id.contButton).performClick();
        // All three empty fields are named in one dialog.
        assertEquals("Uyarı\nAdınızı yazınız\r\nE-posta adresinizi yazınız\r\nMesajınızı yazınız", dialogText());
        ((EditText) view().findViewById(R.id.txtUserName)).setText("Mehmet");
        ((EditText) view().findViewById(R.id.txtUserMail)).setText("mehmet.example.com");
        ((EditText) view().findViewById(R.id.txtMessage)).setText("Merhaba, B2 testleri ne zaman gelir?");
        view().findViewById(R.id.contButton).performClick();
        // An address without "@" fails only the address check.
        assertEquals("Uyarı\nLütfen geçerli bir e-posta adresi yazınız.", dialogText());
        ((EditText) view().findViewById(R.id.txtUserMail)).setText("mehmet@example.com");
        withServiceDown(() -> {
            view().findViewById(R.id.contButton).performClick();
            waitFor(() -> dialogText().startsWith("HATA!"));
        }, "https");
        closeAfter(() -> view().findViewById(R.id.contButton).performClick());
        // The page is started again, but only the message is typed anew. The send therefore passes
        // only if the reopened page already holds a name and a valid address.
        openFirstPage(4);
        clickRow(view(), R.id.drawerListMain, R.id.listText, "İletişim");
        ((EditText) view().findViewById(R.id.txtMessage)).setText("Merhaba, B2 testleri ne zaman gelir?");
        view().findViewById(R.id.contButton).performClick();
        waitFor(() -> dialogText().startsWith("Başarılı!"));
        assertTrue(Arrays.stream(outbox().split("\n"))
                .anyMatch(l -> l.contains("GetUserMessage") && l.contains("B2 testleri ne zaman gelir?")));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(app) instanceof ActualFirstPage);
    }

    @Test
    public void unlockedModeReadsTheLocalTablesWithoutTheService() throws Throwable {
        unlock();
        // Both "http" and "https" are down for the whole walk, so every list and word must come
        // from the local tables.
        withServiceDown(() -> {
            openFirstPage(4);
            assertEquals(Arrays.asList("Başlangıç", "Orta", "İleri", "İletişim"), rows(view(), R.id.drawerListMain, R.id.listText));
            // The unlocked first page shows lnFreeUsageFirst with the firm name stored by unlock.
            assertEquals(View.VISIBLE, view().findViewById(R.id.lnFreeUsageFirst).getVisibility());
            assertEquals("Deneme Dil Kursu", text(R.id.txtUsageFirst));
            open("Orta", "A2 Testleri");
            open("A2 Testleri", "1");
            clickRow(view(), R.id.drawerListMain, R.id.listText, "1");
            assertTrue(shown(app) instanceof ActualExamMain);
            assertTrue(Arrays.asList("Bahnhof", "Flughafen", "Koffer", "Fahrkarte", "Reise").contains(text(R.id.listText)));
        }, "http", "https");
    }

    @Test
    public void unlockedExamOfNoWordsReturnsToTheTestsAndOfTwoWordsOffersFourChoices() throws Exception {
        unlock();
        openFirstPage(4);
        // Test 2 gets two words and Test 3 none, both under level "201", so the A2 tests then list
        // three rows.
        app.dbProcessAdapter.insertWordTestData("2002", "201", 2, "Test 2");
        app.dbProcessAdapter.insertWordyData("200201", "2002", 1, "Zug", "tren");
        app.dbProcessAdapter.insertWordyData("200202", "2002", 2, "Bus", "otobüs");
        app.dbProcessAdapter.insertWordTestData("2003", "201", 3, "Test 3");
        open("Orta", "A2 Testleri");
        open("A2 Testleri", "3");
        clickRow(view(), R.id.drawerListMain, R.id.listText, "3");
        // Picking the empty Test 3 leaves the test list on screen instead of opening an exam.
        assertTrue(shown(app) instanceof ActualTestList);
        clickRow(view(), R.id.drawerListMain, R.id.listText, "2");
        assertTrue(shown(app) instanceof ActualExamMain);
        String right = "Zug".equals(text(R.id.listText)) ? "tren" : "otobüs";
        java.util.Set<String> choices = new java.util.HashSet<>();
        for (int i = 1; i <= 4; i++) {
            choices.add(text(app.getResources().getIdentifier("listText_" + i, "id", app.getPackageName())));
        }
        // Test 2 has only two words, yet the exam offers four distinct choices, one of them the
        // right meaning, so two choices come from outside the test.
        assertEquals(4, choices.size());
        assertTrue(choices.contains(right));
    }

    @Test
    public void soundAndReadingTogglesFlipTheirIconAndPreferenceAndTheWordIsRead() throws Exception {
        openFirstPage(4);
        open("Başlangıç", "A1.1 Testleri");
        open("A1.1 Testleri", "1");
        clickRow(view(), R.id.drawerListMain, R.id.listText, "1");
        waitFor(() -> text(R.id.listText).length() > 0);
        // Opening the word reads it aloud: the last text spoken through the object returned by
        // getT1 equals the word on screen.
        assertEquals(text(R.id.listText), shadowOf(app.getT1()).getLastSpokenText());

        view().findViewById(R.id.speaker_on_off).performClick();
        view().findViewById(R.id.volume_on_off).performClick();
        ImageView speaker = (ImageView) view().findViewById(R.id.image_speaker_on_off);
        ImageView volume = (ImageView) view().findViewById(R.id.image_volume_on_off);
        assertEquals(R.drawable.ic_speaker_notes_off_white_24dp, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_volume_off_white_24dp, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // The toggles keep their state in the "net.garrerex.app" preferences, with "CLOSED" under
        // both keys after one press each.
        android.content.SharedPreferences prefs = app.getSharedPreferences("net.garrerex.app", Context.MODE_PRIVATE);
        assertEquals("CLOSED", prefs.getString("SPEAKER_SPEECH_STATUS", ""));
        assertEquals("CLOSED", prefs.getString("SPEECH_STATUS", ""));
    }

    @Test
    public void startRegistersTheReminderWhichPostsTheNotification() {
        start(ActualMainPageActivity.class);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Starting the main page schedules the reminder, and its trigger time falls at hour 10 of
        // the local day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, when.get(Calendar.HOUR_OF_DAY));
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());

        // Sending the saved intent by hand and idling the main looper runs NotificationPublisher,
        // which must post notification NOTIFICATION_ID titled "Almancak".
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(NotificationPublisher.NOTIFICATION_ID);
        assertEquals("Almancak", shadowOf(posted).getContentTitle());
    }
}
