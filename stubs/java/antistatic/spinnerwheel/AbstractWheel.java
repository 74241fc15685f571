// Stand-in for the android-spinnerwheel library's wheel view (antistatic.spinnerwheel is not served
// by Maven Central), with only the members this app calls. Not abstract here: layouts use it as is.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * Shows the current item between the one before and the one after; a tap on either neighbour turns
 * the wheel one step to it.
 */
public class AbstractWheel extends LinearLayout {

    private NumericWheelAdapter viewAdapter;
    private int currentItem;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index out of the adapter's range is ignored. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) return;
        currentItem = index;
        showItems();
    }

    private void showItems() {
        removeAllViews();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            final int index = i;
            View item = viewAdapter.getItem(index, this);
            if (index != currentItem) {
                item.setAlpha(0.4f);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index);
                    }
                });
            }
            addView(item);
        }
    }
}
