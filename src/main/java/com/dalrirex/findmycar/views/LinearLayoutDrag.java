/*
 * Makes a vertical LinearLayout whose header child can be dragged or tapped to slide between the
 * top and the bottom, with the content child following directly beneath it. onFinishInflate looks
 * up the header, the content and a close button by id. The ViewDragHelper callback moves the
 * header and stores its offset in offsetTop and offsetFraction, and onLayout then places both
 * children from that offset. On release or tap the header settles at either end, computeScroll
 * steps that animation, and the close button's icon text is switched to match the direction.
 */
package com.dalrirex.findmycar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.findmycar.R;

import com.dalrirex.findmycar.Util.Utils;

public class LinearLayoutDrag extends LinearLayout {

    private String logTag = "LinearLayoutDrag";

    private ViewDragHelper dragHelper;

    private MaterialIconsTextView closeButton;

    private View headerView;
    private View contentView;

    private float downX;
    private float downY;

    private float offsetFraction;

    private int dragRange;
    private int offsetTop;

    /**
     * x and y are in this layout's coordinates, so this layout's screen position is added before
     * comparing against the view's on-screen bounds; right and bottom edges are exclusive.
     */
    private boolean isPointInView(View view, int x, int y) {
        int[] loc = new int[2];

        view.getLocationOnScreen(loc);

        int[] parentLoc = new int[2];

        getLocationOnScreen(parentLoc);

        x += parentLoc[0];
        y += parentLoc[1];

        return (x >= loc[0] && x < (loc[0] + view.getWidth()) && y >= loc[1] && y < (loc[1] + view.getHeight()));
    }


    public LinearLayoutDrag(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Drag helper config
        dragHelper = ViewDragHelper.create(this, 1.f, new DragCallback());
    }

    /**
     * Only headerView can be captured, and its vertical position is clamped between the top
     * padding and a bottom bound.
     */
    private class DragCallback extends ViewDragHelper.Callback{

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // Example: height 800, header height 100 and header bottom padding 8 give a
            // bottomBound of 692.
            final int bottomBound = getHeight() - headerView.getHeight() - headerView.getPaddingBottom();
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offsetTop = top;
            // Fraction is 0 at the top and 1 after dragRange pixels; top 350 with dragRange 700
            // gives 0.5.
            offsetFraction = (float) top / dragRange;
            // Layout must run again because onLayout positions both children from offsetTop.
            requestLayout();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return (child == headerView);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getPaddingTop();

            // A downward fling, or no vertical speed with more than half the range travelled,
            // settles at the bottom; any upward fling returns to the top. Example: yvel 0 and
            // offsetFraction 0.6 goes down.
            if (yvel > 0 || (yvel == 0 && offsetFraction > 0.5f)) {
                top += dragRange;
                Utils.logE(logTag,"Released abajo");
                closeButton.setText(getContext().getString(R.string.icon_keyboard_arrow_up));
            }else {
                Utils.logE(logTag,"Released arriba");
                closeButton.setText(getContext().getString(R.string.icon_keyboard_arrow_down));
            }

            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
        }

    }


    @Override
    public void computeScroll() {

        // continueSettling advances the animation one step and returns true while movement
        // remains, so another frame is requested until it ends.
        if (dragHelper.continueSettling(true)){
            ViewCompat.postInvalidateOnAnimation(LinearLayoutDrag.this);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These children must exist; onLayout and the drag callbacks dereference them without
        // checks.
        headerView = findViewById(R.id.viewHeaderInfoCar);
        contentView = findViewById(R.id.viewContentInfoCar);

        closeButton = findViewById(R.id.btnCloseLayout);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        // Only ACTION_DOWN and ACTION_MOVE go on to the checks below; any other action aborts a
        // drag in progress.
        if (action != android.view.MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE){
            dragHelper.abort();
            return super.onInterceptTouchEvent(event);
        }

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            dragHelper.abort();
            return false;
        }


        final float x = event.getX();
        final float y = event.getY();

        boolean interceptTap = false;

        switch (action) {


            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // A down on the close button is intercepted so this layout's onTouchEvent receives
                // the gesture and can treat it as a tap.
                interceptTap = dragHelper.isViewUnder(closeButton, (int) x, (int) y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);

                final int slop = dragHelper.getTouchSlop();
                // A mostly horizontal move beyond the slop is not intercepted
                if (dy > slop && dx > dy) {
                    dragHelper.abort();
                    return false;
                }

                break;
            }
        }

        return dragHelper.shouldInterceptTouchEvent(event) || interceptTap;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Recomputed on every layout because the layout's or header's height may have changed.
        dragRange = getHeight() - headerView.getHeight();

        // l, t, r, b are in the parent's coordinates; children are laid out in this view's own.
        headerView.layout(0, offsetTop, r - l, offsetTop + headerView.getMeasuredHeight());

        // The content's bottom is offsetTop plus this layout's full height, so it slides down with
        // the header past the bottom edge rather than shrinking.
        contentView.layout(0, offsetTop + headerView.getMeasuredHeight(), r - l, offsetTop + b - t);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event goes to the drag helper first so a drag captured during interception keeps
        // tracking.
        dragHelper.processTouchEvent(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        boolean isHeaderViewUnder = dragHelper.isViewUnder(headerView, (int) x, (int) y);

        switch (action & MotionEvent.ACTION_MASK){

            case MotionEvent.ACTION_DOWN:{

                downX = x;
                downY = y;
                break;
            }

            case MotionEvent.ACTION_UP:{

                float dx = x - downX;
                float dy = y - downY;
                int slop = dragHelper.getTouchSlop();

                // Squared distances avoid a square root; with slop 8, dx 5 and dy 5 give 50, under
                // 64, so it counts as a tap on the header.
                if (dx * dx + dy * dy < slop * slop && isHeaderViewUnder){

                    // Only an offset of exactly zero counts as the top; any other position,
                    // including part way, slides back up.
                    if (offsetFraction == 0){
                        Utils.logE(logTag,"Abajo");
                        closeButton.setText(getContext().getString(R.string.icon_keyboard_arrow_up));
                        slideToFraction(1.0f);
                    }
                    else {
                        Utils.logE(logTag,"Arriba");
                        closeButton.setText(getContext().getString(R.string.icon_keyboard_arrow_down));
                        slideToFraction(0.0f);
                    }
                }
                break;
            }
        }

        // And binds tighter than or, so the event is consumed when it is on the header or anywhere
        // on the content, which keeps the rest of the gesture coming here.
        return isHeaderViewUnder && isPointInView(headerView, (int) x, (int) y) || isPointInView(contentView, (int) x, (int) y);
    }

    /**
     * Maps a fraction to a header top; height 800, header 100, no padding and fraction 1 give 700.
     * Returns true only when an animation was started.
     */
    public boolean slideToFraction(float topFraction) {
        dragRange = getHeight() - headerView.getHeight();
        final int top = (int) (getPaddingTop() + topFraction * dragRange);
        if (dragHelper.smoothSlideViewTo(headerView, headerView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(LinearLayoutDrag.this);
            return true;
        }
        return false;
    }

}
