/*
 * Binds each ObjectAlarms to a list_item_alarm row: the hour, the reminder text, a check or alarm
 * icon chosen from a SparseBooleanArray of selected positions, and a switch showing isActive.
 * toggleSelection and clearSelections change that selection and ask for a rebind, which flips the
 * row's activated state and icon; the row whose selection changed last gets a fade-in on its icon.
 * getSelectedItems and getObjectsSelectedItems read the selection back. After removeData, the
 * caller also has to tell the RecyclerView.
 */
package com.dalrirex.findmycar.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.objects.ObjectAlarms;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of alarms with an icon that marks the selection, an optional star and an optional on/off
 * switch. The list is kept by reference: removeData removes from the caller's list. Taps are
 * reported to the listener with the position the row was bound at.
 */
public class AdapterAlarmLists extends RecyclerView.Adapter<AdapterAlarmLists.MyViewHolder> {

    private Context mContext;
    private ArrayList<ObjectAlarms> items;
    private ItemsAdapterListener listener;
    private boolean showSwitchActive;
    /**
     * Keys are adapter positions, and only selected rows have an entry, so its size is the
     * selection count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Row whose selection changed last; only its icon is animated when it is bound again.
     */
    private int currentSelectedIndex = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MaterialIconsTextView iconAlarm;
        public TextView hourAlarm;
        public TextView textAlarm;
        public SwitchCompat switchActiveAlarm;

        public MyViewHolder(View view) {
            super(view);
            iconAlarm = (MaterialIconsTextView) view.findViewById(R.id.iconAlarm);
            hourAlarm = (TextView) view.findViewById(R.id.hourAlarm);
            textAlarm = (TextView) view.findViewById(R.id.textAlarm);
            switchActiveAlarm = (SwitchCompat) view.findViewById(R.id.switchActiveAlarm);
        }
    }

    public AdapterAlarmLists(Context context, ArrayList<ObjectAlarms> items, ItemsAdapterListener listener,
                             boolean showIconStar, boolean showSwitchActive) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
        this.showSwitchActive = showSwitchActive;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alarm, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ObjectAlarms alarm = items.get(position);
        // Rows missing from selectedItems read as unselected.
        boolean selected = selectedItems.get(position, false);

        holder.hourAlarm.setText(alarm.getHourAlarmString());
        holder.textAlarm.setText(alarm.getReminderText());
        // Marks the row view activated so state-based drawables can show the selection.
        holder.itemView.setActivated(selected);
        holder.iconAlarm.setText(mContext.getString(selected ? R.string.icon_check : R.string.icon_alarm));
        // Cleared right after use, so the fade plays once; later rebinds from scrolling show the
        // icon without it.
        if (currentSelectedIndex == position) {
            holder.iconAlarm.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
            currentSelectedIndex = -1;
        }
        holder.switchActiveAlarm.setVisibility(showSwitchActive ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused and would otherwise keep the previous
        // alarm's switch state.
        holder.switchActiveAlarm.setChecked(alarm.isActive());

        // listener is called without a null check, so the adapter needs a non-null one.
        holder.iconAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClicked(position);
            }
        });
        // The switch only reports the tap; this adapter does not change the alarm's active flag.
        holder.switchActiveAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEnableDisableAlarmClicked(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageRowClicked(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onRowLongClicked(position);
                // Returning true consumes the long press, so the row's click listener does not
                // fire as well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void toggleSelection(int position) {
        // Set before notifyItemChanged so the rebind it triggers animates this row's icon. For
        // example, toggling position 3 twice: the first call adds 3, the second deletes it, and
        // each fades the icon in.
        currentSelectedIndex = position;
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinds all rows so every icon and activated state goes back to unselected.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * The selected positions in ascending order.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        // keyAt walks the keys in ascending order, which gives the ordering.
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    /**
     * The alarms at the selected positions, in the same order as getSelectedItems.
     */
    public List<ObjectAlarms> getObjectsSelectedItems() {
        List<ObjectAlarms> selected = new ArrayList<>(selectedItems.size());
        // For example, selected positions {1, 4} give items 1 and 4; a position past the end of
        // the list throws.
        for (Integer position : getSelectedItems()) {
            selected.add(items.get(position));
        }
        return selected;
    }

    public void removeData(int position) {
        items.remove(position);
        // Also drops a pending fade, since the marked position may now refer to another row.
        resetAnimationIndex();
    }

    public void resetAnimationIndex() {
        currentSelectedIndex = -1;
    }

    public interface ItemsAdapterListener {
        void onEnableDisableAlarmClicked(int position);

        void onIconClicked(int position);

        void onIconStarClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);
    }
}
