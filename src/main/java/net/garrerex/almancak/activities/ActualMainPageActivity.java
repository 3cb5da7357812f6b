package net.garrerex.almancak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.garrerex.almancak.db.DbProcessPaid;
import net.garrerex.almancak.extras.HelperMethods;

/**
 * Launcher: fills the word tables from the bundled data, registers the reminder and opens the app's screens
 */
public class ActualMainPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbProcessPaid dbProcessPaid = new DbProcessPaid(this);
        // The import runs only when DbProcessPaid reports it is needed, and it must finish before
        // AppContentActivity reads the tables.
        if (dbProcessPaid.isDataWorkNeeded()) {
            dbProcessPaid.PerpareDataForUsage();
        }
        HelperMethods.SetAlarmNot(this);
        startActivity(new Intent(this, AppContentActivity.class));
        // Finishing keeps the launcher off the back stack.
        finish();
    }
}
