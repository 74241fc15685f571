// Stand-in for the AOSP colour-picker library's ColorPickerDialog (com.android.colorpicker is not
// served by Maven Central), with only the members this app calls.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A grid of colour swatches, the selected one ticked. A tap on a swatch reports its colour to the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    private static final int SIZE_LARGE = 1;

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;

    public ColorPickerDialog() {
    }

    /**
     * @param size SIZE_LARGE for large swatches, any other value for small ones
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt(KEY_SIZE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt(KEY_COLUMNS));
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        for (final int color : args.getIntArray(KEY_COLORS)) {
            TextView swatch = new TextView(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setGravity(Gravity.CENTER);
            // This stub marks the selected swatch with a tick character, where the library's
            // swatch shows a checkmark image. The tick is grey only when all three RGB bytes are
            // FF (any alpha), so 0xFFFFFFFF and 0x80FFFFFF get grey, while 0xFFFFFFFE and other
            // colours get white.
            swatch.setTextColor((color & 0xFFFFFF) == 0xFFFFFF ? 0xFF616161 : 0xFFFFFFFF);
            swatch.setText(color == args.getInt(KEY_SELECTED_COLOR) ? "\u2713" : "");
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onColorSelected(color);
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(grid)
                .create();
    }
}
