/*
 * Shows a short Toast with the given message in the given context.
 */
package net.garrerex.almancak.extras;

import android.content.Context;
import android.widget.Toast;

public class L {

    public static void t(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
