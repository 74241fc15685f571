/*
 * Shows notifications in a RecyclerView, one item_my_notifications row each, and reports taps to
 * one OnItemClickListener set after construction. onBindViewHolder fills each row from its
 * ObjectMyNotifications, turning empty fields into blank text and formatting the send date through
 * Utils. It then wires two kinds of tap: the optional extra button goes to onButtonItemClick, and
 * the whole row, through applyClicksEvents, goes to onItemClick. Each bind first resets the unread
 * marker and the button, so a recycled row keeps no state from the item it showed before.
 */
package com.dalrirex.findmycar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectMyNotifications;

import java.util.ArrayList;
import java.util.List;

public class AdapterMyNotifications extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks receive the tapped view, the bound item and the adapter position captured when the
     * row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ObjectMyNotifications viewModel, int pos);
        void onButtonItemClick(View view, ObjectMyNotifications viewModel, int pos);
    }

    private final String TAG = this.getClass().getSimpleName();
    private OnItemClickListener mOnItemClickListener;
    /**
     * This list is replaced by the constructor, which keeps the caller's list itself rather than a
     * copy, so edits to that list show in the rows once the adapter is notified.
     */
    private List<ObjectMyNotifications> items = new ArrayList<>();
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public ViewGroup unreaded;
        public TextView title;
        public TextView dateSended;
        public TextView summary;
        public Button buttonAditional;

        public ViewHolder(View v) {
            super(v);
            parent = v.findViewById(R.id.contentItem);
            unreaded = (ViewGroup) v.findViewById(R.id.unreaded);
            title = (TextView) v.findViewById(R.id.title);
            dateSended = (TextView) v.findViewById(R.id.dateSended);
            summary = (TextView) v.findViewById(R.id.summary);
            buttonAditional = (Button) v.findViewById(R.id.buttonAditional);

        }
    }

    //Contructor
    public AdapterMyNotifications(Context context, List<ObjectMyNotifications> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_notifications, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hold, final int position) {
        if(hold instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) hold;
            final ObjectMyNotifications item = items.get(position);
            RequestOptions options = new RequestOptions();
            holder.unreaded.setVisibility(View.GONE);
            if(item.isUnReaded()){
                holder.unreaded.setVisibility(View.VISIBLE);
            }

            String title = "";
            if (!Utils.isStringNullOrEmpty(item.getTitle())) {
                title = item.getTitle();
            }
            holder.title.setText(title);

            String message = "";
            if (!Utils.isStringNullOrEmpty(item.getMessage())) {
                message = item.getMessage();
            }
            holder.summary.setText(message);


            String dateSended = "";
            if (!Utils.isStringNullOrEmpty(item.getDateSended())) {
                // Only non-empty dates are passed to Utils for formatting with the context;
                // otherwise the field shows blank text.
                dateSended = Utils.convertDateToStringLocaleWithOutTime(item.getDateSended(), context);
            }
            holder.dateSended.setText(dateSended);

            holder.buttonAditional.setVisibility(View.GONE);
            // Clearing the listener matters as much as hiding the button: without it a recycled
            // row could keep the click handler of an earlier item.
            holder.buttonAditional.setOnClickListener(null);

            // The button needs both a label and a URL; with either one missing it stays hidden and
            // has no listener.
            if(!Utils.isStringNullOrEmpty(item.getTextButton()) && !Utils.isStringNullOrEmpty(item.getUrlButtonOpen())){
                holder.buttonAditional.setText(item.getTextButton());
                holder.buttonAditional.setVisibility(View.VISIBLE);

                holder.buttonAditional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener may not be set yet, in which case a button tap does
                        // nothing.
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onButtonItemClick(view, item, position);
                        }
                    }
                });
            }
            applyClicksEvents(holder,position,item);

        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets a new row click handler on every bind, replacing the one from the row's previous item,
     * with this bind's position and item.
     */
    private void applyClicksEvents(ViewHolder holder, final int position, final ObjectMyNotifications offer) {
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, offer, position);
            }
        });
    }

}
