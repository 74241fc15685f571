// Stand-in for the android-spinnerwheel library's NumericWheelAdapter (antistatic.spinnerwheel is
// not served by Maven Central), with only the members this app calls and what AbstractWheel needs.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The whole numbers from minValue to maxValue, item 0 being minValue. */
public class NumericWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private int itemResourceId;
    private int itemTextResourceId;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /** The layout of one item. */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    /** The TextView in the item layout that shows the number. */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /** The item's view; an index out of range gives an empty, invisible item that keeps its place. */
    public View getItem(int index, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView text = view.findViewById(itemTextResourceId);
        if (index >= 0 && index < getItemsCount()) {
            text.setText(Integer.toString(minValue + index));
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
