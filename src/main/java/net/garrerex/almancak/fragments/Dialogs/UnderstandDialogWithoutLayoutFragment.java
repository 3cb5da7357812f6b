/*
 * Builds its AlertDialog from the title and message stored in the fragment's arguments. Because
 * the text lives in the arguments, it is restored when the dialog is recreated after a
 * configuration change.
 */
package net.garrerex.almancak.fragments.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a title and a message with a single button that closes the dialog
 */
public class UnderstandDialogWithoutLayoutFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static UnderstandDialogWithoutLayoutFragment newInstance(String title, String message) {
        UnderstandDialogWithoutLayoutFragment fragment = new UnderstandDialogWithoutLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still closes the dialog, because AlertDialog dismisses itself after a
        // button click.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton("ANLADIM", null)
                .create();
    }
}
