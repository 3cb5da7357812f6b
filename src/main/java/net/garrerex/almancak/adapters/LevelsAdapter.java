/*
 * Adapts a list of Level objects to a RecyclerView, drawing each as a startup_menu_row with the
 * level's title and icon resource. setListLevelMenu replaces the list, and taps on a row reach the
 * optional LevelsAdapterClickListener with that row's adapter position.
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
import net.garrerex.almancak.db.Level;

public class LevelsAdapter extends RecyclerView.Adapter <LevelsAdapter.AdapterForLevelViewHolder> {
    private ArrayList<Level> listLevelMenu = new ArrayList<Level>();
    private LayoutInflater inflater;
    private LevelsAdapterClickListener levelsAdapterClickListener;


    public LevelsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListLevelMenu(ArrayList<Level> listMenuLevel) {
        // Keeps the passed list itself and marks positions 0 to size-1 as changed; for example,
        // five levels rebind positions 0 to 4.
        this.listLevelMenu = listMenuLevel;
        notifyItemRangeChanged(0, listMenuLevel.size());
    }

    @Override
    public AdapterForLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.startup_menu_row, parent, false);
        AdapterForLevelViewHolder holder = new AdapterForLevelViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterForLevelViewHolder holder, int position) {
        Level currentObj = listLevelMenu.get(position);
        holder.title.setText(currentObj.getTitle());
        // getIconId must be a valid drawable resource id, since it is handed straight to
        // setImageResource.
        holder.icon.setImageResource(currentObj.getIconId());
    }

    public void setClickListener(LevelsAdapterClickListener clickListener) {
        this.levelsAdapterClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return listLevelMenu.size();
    }


    class AdapterForLevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        ImageView icon;

        public AdapterForLevelViewHolder(View itemView) {
            super(itemView);
            // Any tap on the row view goes to this holder's onClick.
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.item_image);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens on a tap until a listener is set; a position of NO_POSITION (-1) is
            // forwarded unchanged if the row is being removed.
            if(levelsAdapterClickListener != null)levelsAdapterClickListener.itemClicked(v, getAdapterPosition());
        }
    }
    public interface LevelsAdapterClickListener {
        void itemClicked(View view, int position);
    }
}
