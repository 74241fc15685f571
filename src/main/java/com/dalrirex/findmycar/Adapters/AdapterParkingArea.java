/*
 * Fills an ArrayAdapter with parking areas, one list_item_parking_area row per ObjectParkingArea,
 * reusing row views through a ViewHolder kept in each view's tag. Each row shows the area's
 * fields, a numbered car label, a colour swatch and a delete button. The adapter itself is the
 * button's click listener: getView stores the row position in the button's tag, and onClick reads
 * it back to hand that item to the activity's delete dialog.
 */
package com.dalrirex.findmycar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.findmycar.ParkingAreaActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.objects.ObjectParkingArea;

import java.util.List;

public class AdapterParkingArea extends ArrayAdapter<ObjectParkingArea> implements View.OnClickListener {

    private static boolean upper = false;
    private LayoutInflater mInflater;
    private Context context;
    private ParkingAreaActivity activity;


    private static int COUNT_PALABRAS = 3;

    public AdapterParkingArea(Context context, List<ObjectParkingArea> items, ParkingAreaActivity activity) {
        super(context, 0, items);
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * Returns 0 when the item or its id is null, so such rows share id 0; otherwise it returns the
     * area's own id.
     */
    @Override
    public long getItemId(int position) {
        if (getItem(position) == null || getItem(position).getId() == null || getItem(position).getId().equals("") ){
            return 0 ;
        }else {
            return getItem(position).getId();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row gets them back from
        // the holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_parking_area, parent, false);
            holder = new ViewHolder();

            holder.name = (RobotoTextView) convertView.findViewById(R.id.name_park);
            holder.floor = (RobotoTextView) convertView.findViewById(R.id.floor_park);
            holder.letter = (RobotoTextView) convertView.findViewById(R.id.letter_park);
            holder.number = (RobotoTextView) convertView.findViewById(R.id.number_park);
            holder.other = (RobotoTextView) convertView.findViewById(R.id.other_park);
            holder.color = (RelativeLayout) convertView.findViewById(R.id.color_park);
            holder.btnDeleteParkingArea = (MaterialIconsTextView) convertView.findViewById(R.id.btnDeleteParkingArea);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ObjectParkingArea item = getItem(position);

        // The label is the car string, a space and the id plus one, so an area with id 0 reads as
        // car 1.
        holder.name.setText(context.getString(R.string.car) + " " +(item.getId()+1));
        holder.floor.setText(item.getFloor());
        holder.letter.setText(item.getLetter());
        holder.number.setText(item.getNumber());
        holder.other.setText(item.getOther());

        // The layout's grey first, so a reused row does not keep the colour of the area it showed before
        holder.color.setBackgroundResource(R.color.material_grey_500);
        if (!isStringNullOrEmpty(item.getColor())) { // SI HAY ALGUN COLOR, ACTIVAMOS EL COLOR EN LA VISTA
            // Only values starting with '#' go to Color.parseColor, which reads hex forms such as
            // #RRGGBB. Other non-empty values keep the grey.
            if(item.getColor().startsWith("#")) {
                holder.color.setBackgroundColor(Color.parseColor(item.getColor()));
            }
        }

        // The tag is set again on every bind because recycled rows change position, and onClick
        // depends on it.
        holder.btnDeleteParkingArea.setTag(position);
        holder.btnDeleteParkingArea.setOnClickListener(this);


        return convertView;
    }
    /**
     * Trimming first means whitespace-only text, such as a colour of "  ", counts as empty and
     * keeps the grey swatch.
     */
    private boolean isStringNullOrEmpty(String string) {
        return (string == null || "".equals(string.trim()) || " ".equals(string.trim()));
    }


    private static class ViewHolder {
        public RobotoTextView name;
        public RobotoTextView floor;
        public RobotoTextView letter;
        public RobotoTextView number;
        public RobotoTextView other;
        public RelativeLayout color;
        public MaterialIconsTextView btnDeleteParkingArea;
    }

    @Override
    public void onClick(View view) {
        // Reads the position stored in getView before checking the id, so any view given this
        // listener must carry an Integer tag.
        int position = (int) view.getTag();
        if (view.getId() == R.id.btnDeleteParkingArea) {
            ObjectParkingArea objectParkingArea = getItem(position);
            activity.showDialogDeleteParkingArea(objectParkingArea);
        }
    }
}
