package com.dalrirex.findmycar.kbv;

import android.graphics.RectF;

/**
 * Strategy that produces the next Transition from the drawable's bounds and the visible viewport.
 */
public interface TransitionGenerator {
    public Transition generateNextTransition(final RectF drawableBounds,
                                             final RectF viewport);
}
