/*
 * Starts ActualMainPageActivity under Robolectric as the launcher would. It checks that the
 * bundled data reached the database and that the activity hands over to AppContentActivity and
 * finishes. It then builds AppContentActivity from the captured intent and reads the first page's
 * list.
 */
package net.garrerex.almancak;

import android.content.Intent;

import net.garrerex.almancak.activities.ActualMainPageActivity;
import net.garrerex.almancak.activities.AppContentActivity;
import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.fragments.ActualFirstPage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its launcher does and prints what the first screen shows. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherFillsTheTablesAndOpensTheFirstPage() throws Exception {
        ActualMainPageActivity launcher = start(ActualMainPageActivity.class);
        DbProcessAdapter db = new DbProcessAdapter(launcher);
        // The bundled data gives three districts, and exam 1001 has five words.
        assertEquals(3, db.GetDistrictData().size());
        assertEquals(5, db.GetExamData("1001").size());

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppContentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Built from the launcher's own intent, so AppContentActivity starts the way the real
        // launch starts it.
        final AppContentActivity app = Robolectric.buildActivity(AppContentActivity.class, next).setup().get();
        assertTrue(shown(app) instanceof ActualFirstPage);
        // The rows arrive asynchronously, so the looper is idled until all four are laid out.
        waitFor(() -> rows(shown(app).getView(), R.id.drawerListMain, R.id.listText).size() == 4);
        List<String> titles = rows(shown(app).getView(), R.id.drawerListMain, R.id.listText);
        System.out.println("First screen: " + titles);
        assertEquals("[Başlangıç, Orta, İleri, Tam Sürüm]", titles.toString());
    }
}
