/*
 * Text view that draws its text in the MaterialIcons-Regular font from the app's assets, so icon
 * names or characters set as text show as icons.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MaterialIconsTextView extends AppCompatTextView {
    /**
     * Static, so one instance is shared by every view of this class: the first view built loads
     * it, and later views reuse it.
     */
    private static Typeface materialIcons;

    public MaterialIconsTextView(Context context) {
        super(context);
        // The layout editor's preview skips the asset load.
        if (isInEditMode()) return;
        setTypeface();
    }

    public MaterialIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        setTypeface();
    }

    public MaterialIconsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;
        setTypeface();
    }


    private void setTypeface() {
        if (materialIcons == null) {
            materialIcons = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        }
        setTypeface(materialIcons);
    }
}
