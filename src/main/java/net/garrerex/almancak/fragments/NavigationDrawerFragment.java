/*
 * Connects a drawer toggle between a toolbar and a DrawerLayout. It also offers static helpers
 * that store and read strings in one private SharedPreferences file named by
 * Keys.SharedKey.SHARED_KEY. The fragment's own view is an empty FrameLayout.
 */
package net.garrerex.almancak.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.garrerex.almancak.R;
import net.garrerex.almancak.extras.Keys;

public class NavigationDrawerFragment extends Fragment {

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The toggle must be added as a drawer listener so its icon follows the drawer as it opens
        // and closes; syncState then sets the icon to match the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.SharedKey.SHARED_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(preferenceName, preferenceValue);
        // apply writes to disk in the background, but a read made right after still sees the new
        // value from the in-memory copy.
        editor.apply();
    }

    public static String readFromPreferences(Context context, String preferenceName, String defaultValue) {
        // Returns defaultValue when no string is stored under the given name.
        return context.getSharedPreferences(Keys.SharedKey.SHARED_KEY, Context.MODE_PRIVATE).getString(preferenceName, defaultValue);
    }
}
