package net.garrerex.almancak;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import wordservice.WordService;

import static org.junit.Assert.assertTrue;

/** Base of the app's tests: the word-service stand-in behind the JVM's proxy settings, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The file the word service writes outgoing messages to. outbox() reads it back.
     */
    public static final Path OUTBOX = Paths.get("target/outbox.txt");
    static WordService service;
    /** The activity last started, to close it. */
    protected ActivityController<? extends AppCompatActivity> controller;

    static {
        try {
            // When wordservice.port is already set, a service is taken to be running, and nothing
            // is started or redirected.
            if (System.getProperty("wordservice.port") == null) {
                Path keystore = Paths.get("target/wordservice.p12");
                service = new WordService(0, Paths.get("src/main/assets"), OUTBOX, keystore);
                // The real port is read back from the service after it starts.
                String port = String.valueOf(service.getPort());
                System.setProperty("wordservice.port", port);
                // Every request made through the JVM's http and https proxy settings now goes to
                // the service.
                for (String scheme : new String[]{"http", "https"}) {
                    System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                    System.setProperty(scheme + ".proxyPort", port);
                }
                // The keystore doubles as the trust store, so https through the service is
                // accepted.
                System.setProperty("javax.net.ssl.trustStore", keystore.toAbsolutePath().toString());
                System.setProperty("javax.net.ssl.trustStorePassword", "wordservice");
            }
        } catch (Exception e) {
            // A failed setup fails class initialisation, so no test runs with a half-set proxy.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void answerMediaPlayers() {
        // Every media source is reported as 100 ms long with no prepare delay, so the players the
        // screens create can be prepared without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Runs the steps with the word service unreachable over the given schemes, then points them back at it. */
    protected static void withServiceDown(ThrowingRunnable steps, String... schemes) throws Throwable {
        // Port 1 normally has nothing listening, so requests over these schemes fail.
        for (String scheme : schemes) System.setProperty(scheme + ".proxyPort", "1");
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step does not leave later tests cut off from the
            // service.
            for (String scheme : schemes) System.setProperty(scheme + ".proxyPort", System.getProperty("wordservice.port"));
        }
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round first runs what is queued on the main looper, then checks the condition.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            // Fails the test once 20 seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets replies from background threads arrive before the next round.
            Thread.sleep(20);
        }
    }

    /** Lets the replies still under way arrive and be handled, for a second and a half. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        // The condition turns true only after the time is up, so this idles the looper for the
        // whole 1.5 s.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Takes the step that asks the service, then closes the screen before its reply is handled, as a user leaving does. */
    protected void closeAfter(Runnable step) throws Exception {
        step.run();
        // Runs the transaction the step queued, so the new fragment is in place before the
        // activity is torn down.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Destroys the activity while the reply is still pending. settle then lets that reply
        // arrive at a destroyed screen.
        controller.pause().stop().destroy();
        settle();
    }

    protected <T extends AppCompatActivity> T start(Class<T> type) {
        ActivityController<T> started = Robolectric.buildActivity(type).setup();
        // Kept so closeAfter can drive this activity's lifecycle.
        controller = started;
        return started.get();
    }

    protected static Fragment shown(AppCompatActivity activity) {
        // Idling first lets posted commits run, so the fragment returned is the one shown now.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lays the list out and gives the title text of each row. */
    protected static List<String> rows(View root, int listId, int titleId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // Exactly 1080 by 20000 px, so every row gets a child view. A short list would create only
        // the visible rows, and indexes would stop matching.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks, then runs what the click posted on the main looper.
     */
    protected static void clickRow(View root, int listId, int titleId, String title) {
        tapRow(root, listId, titleId, title);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the row, leaving what it starts to the main looper. */
    protected static void tapRow(View root, int listId, int titleId, String title) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // A position in the laid-out list. It matches the child index only because rows() laid out
        // every item.
        int index = rows(root, listId, titleId).indexOf(title);
        assertTrue(title + " not listed", index >= 0);
        list.getChildAt(index).performClick();
    }

    protected static Dialog latestDialog() {
        // Idles first so a dialog shown through a posted step already exists.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Title and message of the latest dialog shown. */
    protected static String dialogText() {
        Dialog dialog = latestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // A missing view counts as empty text. A dialog without a title gives "\n" followed by the
        // message.
        return (title == null ? "" : title.getText()) + "\n" + (message == null ? "" : message.getText());
    }

    /** The meaning of each bundled German word. */
    protected static Map<String, String> answers() throws Exception {
        Map<String, String> answers = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/word.csv"), StandardCharsets.UTF_8)) {
            // Lines are split on ';': field 3 is the German word and field 4 its meaning. A line
            // with fewer than five fields throws, and a repeated word keeps its last meaning.
            answers.put(line.split(";")[3], line.split(";")[4]);
        }
        return answers;
    }

    protected static String outbox() throws Exception {
        // Empty text when nothing has been written yet.
        return Files.exists(OUTBOX) ? new String(Files.readAllBytes(OUTBOX), StandardCharsets.UTF_8) : "";
    }
}
