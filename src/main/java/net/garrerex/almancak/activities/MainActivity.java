/*
 * Hosts the main screen: it sets up the toolbar and navigation drawer, then reads the "value" and
 * "name" extras from the launching intent to choose which fragment fills the container. It also
 * builds a text-to-speech engine, tuned for German once it has initialised, and shuts it down when
 * the activity is destroyed. The test name, question count and wrong-answer list are plain fields
 * behind public accessors, so other code holding this activity can share them. The options menu is
 * kept in a static field so that the static hideItem can reach it, which works only after
 * onCreateOptionsMenu has run.
 */
package net.garrerex.almancak.activities;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Locale;

import net.garrerex.almancak.R;
import net.garrerex.almancak.core.MyApplication;
import net.garrerex.almancak.db.DbProcessAdapter;
import net.garrerex.almancak.fragments.CategoriesOfTest;
import net.garrerex.almancak.fragments.FragmentCommunitionWithUs;
import net.garrerex.almancak.fragments.FragmentExamList;
import net.garrerex.almancak.fragments.NavigationDrawerFragment;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String TestName;
    private int QuestionCount;
    private ArrayList<String> wrongAnswerForResult;

    public ArrayList<String> getWrongAnswerForResult() {
        return wrongAnswerForResult;
    }

    public void setWrongAnswerForResult(ArrayList<String> wrongAnswerForResult) {
        this.wrongAnswerForResult = wrongAnswerForResult;
    }

    public TextToSpeech getT1() {
        return t1;
    }

    public void setT1(TextToSpeech t1) {
        this.t1 = t1;
    }

    public TextToSpeech t1;

    public int getQuestionCount() {
        return QuestionCount;
    }

    public void setQuestionCount(int questionCount) {
        QuestionCount = questionCount;
    }

    public String getTestName() { return TestName; }

    public void setTestName(String testName) {
        TestName = testName;
    }

    public DbProcessAdapter dbProcessAdapter;
    static Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbProcessAdapter = new DbProcessAdapter(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("garrerex.net");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The drawer fragment must be declared in activity_main under this id; setUp receives the
        // drawer layout and toolbar so the drawer is wired to the app bar.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        // The intent must carry extras with a non-null "value", since the switch below reads it;
        // "name" is used only for the category screen.
        Bundle b = getIntent().getExtras();
        String id = b.getString("value");
        String name = b.getString("name");

        // Engine setup is asynchronous: the German locale, half speech rate and 1.1 pitch are
        // applied in onInit only when status is not ERROR, otherwise the engine keeps its
        // defaults.
        t1=new TextToSpeech(MyApplication.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR){
                    t1.setLanguage(Locale.GERMANY);
                    t1.setSpeechRate(0.5f);
                    t1.setPitch(1.1f);
                }
            }
        });


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Example: "0" shows the exam list, "1" shows FragmentCommunitionWithUs, and any other
        // value such as "7" opens CategoriesOfTest.newInstance("7", name).
        switch (id){
            case "0":
                FragmentExamList fragmentExamList = FragmentExamList.newInstance("","");
                ft.replace(R.id.container, fragmentExamList);
                break;
            case "1":
                ft.replace(R.id.container, FragmentCommunitionWithUs.newInstance("", ""));
                break;
            default:
                CategoriesOfTest cot = CategoriesOfTest.newInstance(id,name);
                ft.replace(R.id.container, cot);
                break;
        }
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        t1.shutdown();
        super.onDestroy();
    }


    //from now on options menu (upper right)

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu= menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides by position in the menu, not by item id; calling it before onCreateOptionsMenu has
     * stored the menu, or with an index past the last item, throws.
     */
    public static void hideItem(int i) {
        menu.getItem(i).setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled but triggers nothing else.
        if (id == R.id.action_settings) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public interface IFragmentation {
        void initializeFragment();
    }

    public static void navigateToSelectedFragment(IFragmentation fragment) {
    }

    public static final int EXAM_LIST = 0;
}
