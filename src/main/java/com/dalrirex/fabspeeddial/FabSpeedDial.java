package com.dalrirex.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.fabspeeddial.interfaces.ScrollDirectionListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button for layouts. Once attached to a list it hides while the user scrolls
 * down and comes back when the user scrolls up.
 */
public class FabSpeedDial extends FloatingActionButton implements ScrollDirectionListener {

    public FabSpeedDial(Context context) {
        super(context);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabSpeedDial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0: the list moves on to later rows (the user scrolls down).
                if (dy > 0) {
                    onScrollDown();
                } else if (dy < 0) {
                    onScrollUp();
                }
            }
        });
    }

    /**
     * Replaces whatever the button did on click with the given listener.
     */
    public void overrideOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void onScrollDown() {
        hide();
    }

    @Override
    public void onScrollUp() {
        show();
    }
}
