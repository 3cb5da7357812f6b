/*
 * A LinearLayoutManager that only forwards its constructor arguments, so it lays items out exactly
 * as its parent class does.
 */
package net.garrerex.almancak.extras;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
