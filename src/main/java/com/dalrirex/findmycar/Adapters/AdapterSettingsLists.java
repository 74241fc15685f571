/*
 * Binds settings entries to rows of list_item_settings_list in a RecyclerView and forwards taps to
 * an ItemsAdapterListener by position. Each row shows a title, an optional description, icon text
 * and an optional value, with colours taken from the item or from grey defaults when the item
 * holds -1. Whether a row is active decides which of the two listener callbacks all its tap
 * targets use. Every bind sets text, colour, visibility and listeners anew, so no state carries
 * over between recycled rows.
 */
package com.dalrirex.findmycar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectSettings;

import java.util.List;

public class AdapterSettingsLists extends RecyclerView.Adapter<AdapterSettingsLists.MyViewHolder>{
    private Context mContext;
    private List<ObjectSettings> items;
    /**
     * Called directly by every tap handler, so the constructor needs a non-null listener.
     */
    private ItemsAdapterListener listener;

    public interface ItemsAdapterListener{
        void onRowClicked(int position);
        void onRowClickedDisabled(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout contentRowSettings;
        public RobotoTextView title;
        public RobotoTextView description;
        public MaterialIconsTextView icon;
        public TextView value;
        public MyViewHolder(View view){
            super(view);
            contentRowSettings = view.findViewById(R.id.contentRowSettings);
            title = (RobotoTextView) view.findViewById(R.id.title);
            description = (RobotoTextView) view.findViewById(R.id.description);
            icon = (MaterialIconsTextView) view.findViewById(R.id.iconSetting);
            value = (TextView) view.findViewById(R.id.value);
        }
    }

    public AdapterSettingsLists(Context mContext, List<ObjectSettings> items, ItemsAdapterListener listener){
        this.mContext = mContext;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_list,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,final int position){
        ObjectSettings objectSettings = items.get(position);
        holder.title.setText(objectSettings.getTitle());
        holder.description.setText(objectSettings.getDescription());
        holder.icon.setText(objectSettings.getIcon());

        // -1 means the layout colour, set again for a reused row. getColor() is a colour int applied
        // as is, and -1 is 0xFFFFFFFF (opaque white), so white cannot be set this way.
        if(objectSettings.getColor() != -1){
            holder.title.setTextColor(objectSettings.getColor());
            holder.icon.setTextColor(objectSettings.getColor());
        }else{
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_700));
            holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.material_grey_700));
        }

        // Null or empty descriptions collapse the view with GONE so the row takes no space for it;
        // any other text shows it again.
        if(Utils.isStringNullOrEmpty(objectSettings.getDescription())){
            holder.description.setVisibility(View.GONE);
        }else{
            holder.description.setVisibility(View.VISIBLE);
        }

        // An empty value is written as blank text rather than skipped, clearing whatever a
        // recycled row showed.
        if(!Utils.isStringNullOrEmpty(objectSettings.getValue())){
            holder.value.setText(objectSettings.getValue());
        }else{
            holder.value.setText("");
        }

        // Unlike getColor, getColorValue is a colour resource id resolved through ContextCompat,
        // so here -1 only selects the grey default.
        if(objectSettings.getColorValue() != -1){
            holder.value.setTextColor(ContextCompat.getColor(mContext,objectSettings.getColorValue()));
        }else{
            holder.value.setTextColor(ContextCompat.getColor(mContext,R.color.material_grey_600));
        }

        // Active rows report onRowClicked and inactive ones onRowClickedDisabled; the icon, title,
        // description and the row itself all get the same handler, so a tap on any of them reaches
        // the listener.
        if (objectSettings.isActive()){

             // The position is the one captured at bind time, not read again when the tap happens.
             holder.icon.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.onRowClicked(position);
                 }
             });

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

         }else{

             // Inactive rows still respond to taps, only through the other callback.
             holder.icon.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.onRowClickedDisabled(position);
                 }
             });

             holder.title.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.onRowClickedDisabled(position);
                 }
             });

             holder.description.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.onRowClickedDisabled(position);
                 }
             });

             holder.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     listener.onRowClickedDisabled(position);
                 }
             });

         }
    }

    /**
     * Returns the item's own id; RecyclerView uses it only when stable ids are enabled.
     */
    @Override
    public long getItemId(int i){
        return items.get(i).getId();
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty instead of throwing.
        if (null == items) return 0;
        return items.size();
    }
}
