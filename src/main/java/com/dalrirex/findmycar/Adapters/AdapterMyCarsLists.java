/*
 * Binds each car to a row with its brand and model, a line with colour and plate number, and a
 * round icon that shows the brand's first letter or a check mark when selected. The host changes
 * the selection through toggleSelection and clearSelections and reads it back as positions or car
 * ids. A row's icon animates when its selected state on bind differs from animationItemsIndex.
 * Every tap goes to ItemsAdapterListener, which decides what it means, and every bind reports
 * onBindViewHolderExecuted.
 */
package com.dalrirex.findmycar.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectCars;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cars, one row each, with a multiple selection by position. A tap on the round icon or
 * a long press reports the row for selecting; a tap elsewhere reports a plain row click.
 * The list is kept by reference: removeData removes from the caller's list.
 */
public class AdapterMyCarsLists extends RecyclerView.Adapter<AdapterMyCarsLists.MyViewHolder> {
    private Context mContext;
    private ArrayList<ObjectCars> items;
    private ItemsAdapterListener listener;
    private boolean showIcon;

    // Selected positions, and the positions whose icon has already turned to the selected side.
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private SparseBooleanArray animationItemsIndex = new SparseBooleanArray();

    /**
     * Each click callback gets the holder's position at click time, which can be
     * RecyclerView.NO_POSITION while the row is being removed.
     */
    public interface ItemsAdapterListener {
        void onIconClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);

        /**
         * Called at the end of every onBindViewHolder, so once per bound row.
         */
        void onBindViewHolderExecuted();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RobotoTextView iconText;
        public RobotoTextView title;
        public RobotoTextView description;

        public MyViewHolder(View view) {
            super(view);
            iconText = (RobotoTextView) view.findViewById(R.id.iconText);
            title = (RobotoTextView) view.findViewById(R.id.title);
            description = (RobotoTextView) view.findViewById(R.id.description);
        }
    }

    /**
     * @param showIcon        shows the round icon with the brand's first letter (a tap on it selects)
     */
    public AdapterMyCarsLists(Context context, ArrayList<ObjectCars> items, ItemsAdapterListener listener,
                              boolean showIcon, boolean showCarSelected) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
        this.showIcon = showIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_my_cars, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ObjectCars car = items.get(position);
        holder.title.setText(car.getBrand() + " " + car.getModel());

        // For example, colour "Red" and number "1234ABC" give "Red · 1234ABC". A number of null,
        // blank or the text "null" gives just "Red".
        String description = car.getColor();
        if (!Utils.isStringNullOrEmpty(car.getCarNumber()))
            description += " \u00b7 " + car.getCarNumber();
        holder.description.setText(description);

        // Positions missing from the map count as not selected.
        boolean selected = selectedItems.get(position, false);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, selected ? R.color.cars_row_selected : R.color.transparent));

        // With showIcon false the icon is only hidden: it still gets its text, background and
        // click listener.
        holder.iconText.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        holder.iconText.setBackgroundResource(selected ? R.drawable.bg_car_icon_selected : R.drawable.bg_car_icon);
        // A missing or empty brand leaves the icon blank, and substring is never called on it.
        if (selected) {
            holder.iconText.setText("\u2713");
        } else if (!Utils.isStringNullOrEmpty(car.getBrand())) {
            holder.iconText.setText(car.getBrand().substring(0, 1).toUpperCase());
        } else {
            holder.iconText.setText("");
        }
        // The icon turns over once each time the row's selection changes.
        if (selected != animationItemsIndex.get(position, false)) {
            // The icon starts edge-on at 90 degrees and turns back flat over 200 ms.
            holder.iconText.setRotationY(90f);
            holder.iconText.animate().rotationY(0f).setDuration(200).start();
            // For example, position 3 is selected for the first time: the map still says false, so
            // the icon turns and 3 is stored. On the next bind both agree and it does not turn
            // again.
            if (selected)
                animationItemsIndex.put(position, true);
            else
                animationItemsIndex.delete(position);
        }

        // Listeners are set again on each bind because holders are reused. They read
        // getAdapterPosition when clicked, not the bound position, which goes stale after inserts
        // or removals.
        holder.iconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onRowLongClicked(holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain row click does not fire as
                // well.
                return true;
            }
        });

        listener.onBindViewHolderExecuted();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (items == null) return 0;
        return items.size();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);
        // Only this row is rebound, which is also what starts its icon animation.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound. animationItemsIndex is kept, so each row that was selected turns
        // its icon back on that bind.
        notifyDataSetChanged();
    }

    /**
     * Forgets which icons have turned, e.g. after rows were removed and positions moved.
     */
    public void resetAnimationIndex() {
        animationItemsIndex.clear();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions, in ascending order.
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, which gives this list its order.
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * The idCar of each selected car, in the order of getSelectedItems.
     */
    public List<String> getIdsSelectedItems() {
        ArrayList<String> ids = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            // Cars are looked up by their current position, so this reads the right cars only
            // while the positions still match the list.
            ids.add(items.get(selectedItems.keyAt(i)).getIdCar());
        }
        return ids;
    }

    public void removeData(int position) {
        // Only the list changes here. There is no notify call, and selectedItems and
        // animationItemsIndex still hold the old positions.
        items.remove(position);
    }
}
