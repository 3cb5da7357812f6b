/*
 * Shows Testify items in a RecyclerView, each inflated from test_list_item with the item's title
 * and icon resource. setListTestMenu swaps in a new list, and each row's holder reports taps to
 * the optional TestsAdapterrClickListener along with the row's adapter position.
 */
package net.garrerex.almancak.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.garrerex.almancak.R;
import net.garrerex.almancak.db.Testify;

public class TestsAdapter extends RecyclerView.Adapter <TestsAdapter.AdapterForTestViewHolder> {

    //fields
    private ArrayList<Testify> listTestMenu = new ArrayList<Testify>();
    private LayoutInflater inflater;
    private TestsAdapterrClickListener testsAdapterClickListener;

    //constructor
    public TestsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    //update data
    public void setListTestMenu(ArrayList<Testify> listTestMenu) {
        // The given list is kept, not copied, and rows 0 to size-1 are marked changed; with eight
        // tests that rebinds positions 0 to 7.
        this.listTestMenu = listTestMenu;
        notifyItemRangeChanged(0,listTestMenu.size());
    }

    @Override
    public AdapterForTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.test_list_item, parent, false);
        AdapterForTestViewHolder holder = new AdapterForTestViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterForTestViewHolder holder, int position) {

        Testify currentObj = listTestMenu.get(position);
        holder.title.setText(currentObj.getTitle());
        // getIconId is passed unchecked to setImageResource and must be a real drawable id.
        holder.icon.setImageResource(currentObj.getIconId());
    }

    public void setClickListener(TestsAdapterrClickListener clickListener) {
        this.testsAdapterClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return listTestMenu.size();
    }


    //inner classes
    class AdapterForTestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        ImageView icon;

        public AdapterForTestViewHolder(View itemView) {
            super(itemView);
            // A tap anywhere on the row view lands in this holder's onClick.
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.item_image);
        }

        @Override
        public void onClick(View v) {
            // Does nothing until setClickListener has been called; NO_POSITION (-1) reaches the
            // listener unchanged if the row is being removed.
            if(testsAdapterClickListener != null)testsAdapterClickListener.itemClicked(v, getAdapterPosition());
        }
    }
    public interface TestsAdapterrClickListener {
        void itemClicked(View view, int position);
    }

}
