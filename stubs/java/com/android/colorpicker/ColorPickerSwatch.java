// Stand-in for the AOSP colour-picker library's ColorPickerSwatch (com.android.colorpicker is not
// served by Maven Central): only the listener this app implements.
package com.android.colorpicker;

public class ColorPickerSwatch {

    /** Told the colour of the swatch the user picked. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
