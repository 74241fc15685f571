package com.dalrirex.fabspeeddial.interfaces;

/**
 * Interface that allows to know when the user scrolling direction.
 *
 */

public interface ScrollDirectionListener {

    /**
     * This method allows to interact when the user scroll down
     */
    void onScrollDown();

    /**
     * This method allows to interact when the user scroll up
     */
    void onScrollUp();
}
