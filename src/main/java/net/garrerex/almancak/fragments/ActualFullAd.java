/*
 * Lays out fragment_actual_full_ad and hides the first item of the activity's options menu while
 * it is shown. Its return button passes the fragment's MediaPlayer to HelperMethods.PlayBack, then
 * swaps a new ActualFirstPage into the container with a slide animation.
 */
package net.garrerex.almancak.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.garrerex.almancak.R;
import net.garrerex.almancak.extras.HelperMethods;

/**
 * Tells what the full version holds, with a way back to the first page
 */
public class ActualFullAd extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Created anew each time the view is built, and handed only to HelperMethods.PlayBack.
     */
    private MediaPlayer m;

    public ActualFullAd() {
        // Required empty public constructor
    }

    /**
     * Both strings are stored as fragment arguments, so they survive recreation.
     */
    public static ActualFullAd newInstance(String param1, String param2) {
        ActualFullAd fragment = new ActualFullAd();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the activity's menu has already been inflated with at least one item.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_actual_full_ad, container, false);
        m = new MediaPlayer();
        Button returnButton = (Button) view.findViewById(R.id.btnReturnExam);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToFirstPage();
            }
        });
        return view;
    }

    private void GoToFirstPage() {
        HelperMethods.PlayBack(m);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // There is no addToBackStack call, so Back does not return to this screen after the swap.
        ft.replace(R.id.container, ActualFirstPage.newInstance("", ""));
        ft.commit();
    }
}
