/*
 * Text view that draws its text in the Roboto-Regular font loaded from the app's assets.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {
    /**
     * Static, so one instance is shared by every view of this class: the first view built loads
     * it, and later views reuse it.
     */
    private static Typeface roboto;

    public RobotoTextView(Context context) {
        super(context);
        // The layout editor's preview skips the asset load.
        if (isInEditMode()) return;
        setTypeface();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        setTypeface();
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;
        setTypeface();
    }


    private void setTypeface() {
        if (roboto == null) {
            roboto = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        setTypeface(roboto);
    }
}
