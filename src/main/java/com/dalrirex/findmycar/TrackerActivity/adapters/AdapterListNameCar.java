/*
 * Shows a list of cars, one row each with brand and model, color and plate, and keeps a single
 * selected car highlighted. A click on any of a row's views marks that car as the only selected
 * one and rebinds every row so the borders update. It then reports the car and its position to the
 * registered listener. The adapter keeps the caller's list itself rather than a copy, so the
 * selection flags are written into the caller's ObjectCars objects.
 */
package com.dalrirex.findmycar.TrackerActivity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectCars;

import java.util.ArrayList;
import java.util.List;

public class AdapterListNameCar extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ObjectCars> items = new ArrayList<>();
    private Context context;



    public AdapterListNameCar(Context context, List<ObjectCars> items) {
        this.items = items;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        public TextView brandModel;
        public TextView color;
        public TextView plate;


        public View parent;

        public ViewHolder(View v) {
            super(v);
            brandModel = (TextView) v.findViewById(R.id.brandModel);
            color = (TextView) v.findViewById(R.id.color);
            plate = (TextView) v.findViewById(R.id.plate);

            // The contentItem view carries the selection border and also takes clicks for the
            // whole row.
            parent = (View) v.findViewById(R.id.contentItem);
        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_name_car, parent, false);
        return new ViewHolder(v);
    }




    /**
     * Must be set through setOnItemClickListener before any row is clicked, since every click
     * handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemSelected(View view, ObjectCars obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder view = (ViewHolder) holder;

            final ObjectCars mObject = items.get(position);

            view.brandModel.setText(mObject.getBrand()+" "+mObject.getModel());

            view.color.setText(mObject.getColor());

            // An empty or null number empties the plate, so a recycled row drops the previous car's.
            if(!Utils.isStringNullOrEmpty(mObject.getCarNumber())) view.plate.setText(mObject.getCarNumber());
            else view.plate.setText("");

            // The border is set from isSelected on every bind, so the highlight stays correct
            // after recycling and follows changeItemSelected.
            if(mObject.isSelected()) view.parent.setBackground(ContextCompat.getDrawable(context, R.drawable.border_subscriptions_selected));
            else view.parent.setBackground(ContextCompat.getDrawable(context, R.drawable.border_subscriptions));


            // here we apply click event on view and handle it event callback
            applyClickEvents(view, position, mObject);

        }

    }




    /**
     * this method just make selected the clicked item. So you can simulate the selction of the item.
     * */
    private void changeItemSelected(int position){

        // Clearing every flag first keeps at most one car selected. notifyDataSetChanged then
        // rebinds all rows, because the position of the previously selected row is not tracked.
        for(ObjectCars obj: items){
            obj.setSelected(false);
        }
        items.get(position).setSelected(true);
        notifyDataSetChanged();

    }


    /**
     * The position and car are captured at bind time. Each bind replaces these listeners, so after
     * a rebind they point at the row's current item.
     */
    private void applyClickEvents(ViewHolder ui, final int position, final ObjectCars item) {

        ui.brandModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemSelected(position);
                mOnItemClickListener.onItemSelected(view, item, position);
            }
        });


        ui.color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemSelected(position);
                mOnItemClickListener.onItemSelected(view, item, position);
            }
        });

        ui.plate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemSelected(position);
                mOnItemClickListener.onItemSelected(view, item, position);
            }
        });

        ui.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeItemSelected(position);
                mOnItemClickListener.onItemSelected(view, item, position);
            }
        });

    }



    @Override
    public int getItemCount() {
        return items.size();
    }
}
