/*
 * Binds a list of District entries into a RecyclerView using the same startup_menu_row layout as
 * the level list, setting each row's title and icon from the District. The list is replaced
 * through setListDrawerMenu, and row taps are passed to the optional
 * NewAdapterForMenuClickListener with the tapped row's adapter position.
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
import net.garrerex.almancak.db.District;

public class NewAdapterForMenu extends RecyclerView.Adapter <NewAdapterForMenu.NewAdapterForMenuViewHolder> {
    private ArrayList<District> listDrawerMenu = new ArrayList<District>();
    private LayoutInflater inflater;
    private NewAdapterForMenuClickListener newAdapterForMenuClickListener;

    public NewAdapterForMenu(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListDrawerMenu(ArrayList<District> listDrawerMenu) {
        // The list is stored by reference; positions 0 to size-1 are then flagged as changed, so
        // three districts rebind rows 0, 1 and 2.
        this.listDrawerMenu = listDrawerMenu;
        notifyItemRangeChanged(0,listDrawerMenu.size());
    }

    @Override
    public NewAdapterForMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.startup_menu_row, parent, false);
        NewAdapterForMenuViewHolder holder = new NewAdapterForMenuViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NewAdapterForMenuViewHolder holder, int position) {
        District currentObj = listDrawerMenu.get(position);
        holder.title.setText(currentObj.getTitle());
        // The icon id goes directly to setImageResource, so it has to name an existing drawable.
        holder.icon.setImageResource(currentObj.getIconId());
    }

    public void setClickListener(NewAdapterForMenuClickListener clickListener) {
        this.newAdapterForMenuClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return listDrawerMenu.size();
    }


    class NewAdapterForMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        ImageView icon;

        public NewAdapterForMenuViewHolder(View itemView) {
            super(itemView);
            // Registering on the whole row view routes a tap anywhere in the row to onClick.
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.item_image);
        }

        @Override
        public void onClick(View v) {
            // Skipped while no listener is set; during removal or relayout the position may be
            // NO_POSITION (-1) and is passed through.
            if(newAdapterForMenuClickListener != null)newAdapterForMenuClickListener.itemClicked(v, getAdapterPosition());
        }
    }
    public interface  NewAdapterForMenuClickListener {
        void itemClicked(View view, int position);
    }
}
