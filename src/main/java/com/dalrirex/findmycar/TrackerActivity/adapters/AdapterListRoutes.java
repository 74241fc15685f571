/*
 * Shows a list of route segments, each either a stop or a movement, with its time span, duration
 * and details, and forwards clicks on a row to a registered listener. Each bind parses the
 * segment's start and end timestamps as UTC, prints the clock times in the device's time zone, and
 * computes the elapsed time between them. The segment type then decides the content line, the
 * speed text and the pair of icons.
 */
package com.dalrirex.findmycar.TrackerActivity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.enums.TypeRoute;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectRoute;
import com.dalrirex.findmycar.Util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AdapterListRoutes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ObjectRoute> items = new ArrayList<>();
    private Context context;



    public AdapterListRoutes(Context context, List<ObjectRoute> items) {
        this.items = items;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView iconBg;
        public ImageView icon;

        public TextView title;

        public TextView content;
        public TextView avgSpeed;

        public View parent;

        public ViewHolder(View v) {
            super(v);
            iconBg = (ImageView) v.findViewById(R.id.iconBg);
            icon = (ImageView) v.findViewById(R.id.icon);

            title = (TextView) v.findViewById(R.id.title);
            content = (TextView) v.findViewById(R.id.content);
            avgSpeed = (TextView) v.findViewById(R.id.avgSpeed);

            parent = (View) v.findViewById(R.id.contentItem);
        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_routes, parent, false);
        return new ViewHolder(v);
    }




    /**
     * Must be set before any row is clicked, because the click handlers call it without a check.
     * Unlike the car list, a click here changes no selection state.
     */
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(View view, ObjectRoute obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder view = (ViewHolder) holder;

            final ObjectRoute mObject = items.get(position);


            // Incoming timestamps are parsed as UTC with a literal Z, while the times shown use
            // the device's default zone, so 14:05:00Z prints as 16:05 on a device two hours ahead
            // of UTC.
            DateTimeFormatter formatterDate = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(DateTimeZone.UTC);
            DateTimeFormatter formatterTime = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.getDefault());


            DateTime startDate  = formatterDate.parseDateTime(mObject.getStart().getDateTime());
            // A segment with no end, or with an empty end timestamp, is measured up to the current
            // moment, so an ongoing segment shows its elapsed time so far.
            DateTime endDate = (new DateTime()).withZone(DateTimeZone.UTC);
            if(mObject.getEnd() != null && !Utils.isStringNullOrEmpty(mObject.getEnd().getDateTime())) endDate = formatterDate.parseDateTime(mObject.getEnd().getDateTime());
            long milliscondsDifference = endDate.getMillis() - startDate.getMillis();

            // Whole hours, days included, and the minutes left: 5,400,000 ms prints "01h 30min"
            // and 25 hours "25h 00min".
            String timeOfRoute = String.format(Locale.US, "%02dh %02dmin", milliscondsDifference / 3600000, milliscondsDifference / 60000 % 60);
            // The title reads as start and end clock times followed by the duration, for example
            // "10:00 - 11:30   (01h 30min)".
            String completeDate = formatterTime.print(startDate)+" - "+formatterTime.print(endDate)+"   ("+timeOfRoute+")";
            view.title.setText(completeDate);



            // A stop shows its start address and clears the speed text, which a recycled route row
            // may still hold.
            if(mObject.getType().equals(TypeRoute.STOP.value())){
                view.content.setText(mObject.getStart().getAddress());
                view.avgSpeed.setText("");
                view.iconBg.setImageResource(R.drawable.bg_circle_red);

                view.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop));

            }else if(mObject.getType().equals(TypeRoute.ROUTE.value())){

                // The distance passes through Utils.formatKmFromMetter before it fills the
                // distance_km string. The average speed is shown only when above zero and is cast
                // to int, so 42.7 prints as 42.
                view.content.setText(context.getString(R.string.distance_km, ""+ Utils.formatKmFromMetter(mObject.getDistance())));

                view.iconBg.setImageResource(R.drawable.bg_circle);


                view.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_movement));

                /**
                 * Avg speed
                 * */
                if(mObject.getAvgSpeed() > 0) view.avgSpeed.setText(context.getString(R.string.avg_speed,  "" + (int) mObject.getAvgSpeed()));
                else view.avgSpeed.setText("");

            }



            // here we apply click event on view and handle it event callback
            applyClickEvents(view, position, mObject);

        }

    }






    /**
     * Five of the row's views forward clicks to the same listener, each with the position captured
     * at bind time, and the speed text has no handler of its own.
     */
    private void applyClickEvents(ViewHolder ui, final int position, final ObjectRoute item) {

        ui.iconBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, item, position);
            }
        });


        ui.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, item, position);
            }
        });

        ui.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, item, position);
            }
        });

        ui.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, item, position);
            }
        });

        ui.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(view, item, position);
            }
        });

    }



    @Override
    public int getItemCount() {
        return items.size();
    }
}
