/*
 * Shows a list of ObjectConfigurate entries as rows built from list_item_configurate_list, each
 * with a title and a description. The list and listener come in through the constructor.
 * onBindViewHolder fills a row from the item at its position. A tap on the title, the description
 * or the row reports that position to the listener. Item ids come from each object's getId.
 */
package com.dalrirex.lockapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.lockapp.R;
import com.dalrirex.lockapp.objects.ObjectConfigurate;

import java.util.List;

public class AdapterConfigurateLists extends RecyclerView.Adapter<AdapterConfigurateLists.MyViewHolder> {

    /**
     * Kept by reference and read on every bind and count, so changes to it show only after the
     * adapter is notified.
     */
    private List<ObjectConfigurate> items;
    private Context mContext;
    private ItemsAdapterListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RobotoTextView title;
        public RobotoTextView description;
        public RelativeLayout contentRowSettings;

        public MyViewHolder(View view) {
            super(view);
            contentRowSettings = (RelativeLayout) view.findViewById(R.id.contentRowSettings);
            title = (RobotoTextView) view.findViewById(R.id.title);
            description = (RobotoTextView) view.findViewById(R.id.description);
        }
    }


    public AdapterConfigurateLists(Context context, List<ObjectConfigurate> items, ItemsAdapterListener listener) {
        this.mContext = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_configurate_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ObjectConfigurate obj = items.get(position);

        holder.title.setText(obj.getTitle());
        holder.description.setText(obj.getDescription());

        // All three handlers report the position captured when this row was bound. A null listener
        // throws here on the first tap.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });

        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView consults this only when stable ids are enabled on the adapter.
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemsAdapterListener {
        void onRowClicked(int position);
    }
}
