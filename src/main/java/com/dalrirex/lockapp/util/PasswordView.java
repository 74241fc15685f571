/*
 * A keypad ViewGroup that sizes every child to one equal cell and places the cells row by row in
 * mCols columns. Ten digit buttons append their text to a held string. The left and right buttons
 * clear that string or notify the listener. The listener gets onStart on the first press, then one
 * callback for each press, and the digit callback is posted to run after the click.
 * onFinishInflate must run first, with children carrying the expected ids, because the background
 * and switch methods use the button fields. Padding read from XML is stored and then zeroed on the
 * view, and measuring and layout add it back by hand.
 */
package com.dalrirex.lockapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.lockapp.R;

/**
 * Layout used for the numeric keypad. There are ten number buttons plus
 * a left and a right button.
 */
public class PasswordView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "PasswordView";

    /**
     * May be null; every callback site checks it first.
     */
    private OnNumberListener mListener;

    /**
     * Set on the first click or long click and never reset, so onStart fires at most once per
     * instance.
     */
    private boolean mStarted;
    private RobotoTextView mButtons[];
    private MaterialIconsTextView mBackButton;
    private MaterialIconsTextView mOkButton;

    private Context context;

    /**
     * Never null, because setPassword turns null into an empty string.
     */
    private String mPassword = "";

    /**
     * The XML constructor raises any value below 1 to 1, which keeps the divisions in
     * correctViewSize and onLayout from dividing by zero.
     */
    private int mRows = 3;
    private int mCols = 3;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    /**
     * A value of 0 means no limit; see correctViewSize.
     */
    private int mMaxHeight;
    private int mMaxWidth;

    private int mWidth;
    private int mHeight;
    private int mChildWidth;
    private int mChildHeight;

    /**
     * Copies of the XML padding, needed because the constructor sets the view's real padding to
     * zero.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    /**
     * String resource ids, not drawables, passed to setText on the right and left buttons in
     * onFinishInflate and setSwitchButtons.
     */
    private final int mOkImageResource = R.string.icon_backspace;
    private final int mBackImageResource = R.string.icon_close;

    /**
     * These 1.2 defaults last only with the one-argument constructor. The XML constructor replaces
     * them with 1 unless the attribute is set.
     */
    private float mMaxVScale = 1.2f;
    private float mMaxHScale = 1.2f;

    private boolean mEnableHapticFeedback = false;

    /**
     * Keeps the field defaults: 3 by 3 grid, zero spacing, no maximum size, scales of 1.2.
     */
    public PasswordView(Context context) {
        super(context);
        this.context = context;
    }


    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        boolean squareChildren = false;

        // The finally block recycles the TypedArray even if one of the reads throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordView);
        try {
            mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.PasswordView_horizontalSpacing, 0);
            mVerticalSpacing = a.getDimensionPixelSize(R.styleable.PasswordView_verticalSpacing, 0);
            mRows = a.getInteger(R.styleable.PasswordView_rows, mRows);
            mCols = a.getInteger(R.styleable.PasswordView_cols, mCols);
            if (mRows <= 0) mRows = 1;
            if (mCols <= 0) mCols = 1;
            mMaxWidth = a.getDimensionPixelSize(R.styleable.PasswordView_maxWidth, 0);
            mMaxHeight = a.getDimensionPixelSize(R.styleable.PasswordView_maxHeight, 0);
            mMaxHScale = a.getFloat(R.styleable.PasswordView_maxHScale, 1f);
            mMaxVScale = a.getFloat(R.styleable.PasswordView_maxVScale, 1f);
            squareChildren = a.getBoolean(R.styleable.PasswordView_squareChildren, false);
        } finally {
            a.recycle();
        }

        mPaddingLeft = getPaddingLeft();
        mPaddingRight = getPaddingRight();
        mPaddingTop = getPaddingTop();
        mPaddingBottom = getPaddingBottom();
        // Zeroing the padding stops the framework from applying it a second time on top of the
        // stored copies.
        setPadding(0, 0, 0, 0);

        // Example with 3 columns and 4 rows: hScale is 0.75 and vScale about 1.333. The grid
        // height is then capped at 4/3 of its width, which makes the cells square when spacing is
        // equal.
        if (squareChildren && mHorizontalSpacing == mVerticalSpacing) {
            mMaxHScale = (float) mCols / mRows;
            mMaxVScale = (float) mRows / mCols;
        } else if (squareChildren) {
            // Only logs. The scales keep their attribute values.
            Log.w(TAG, "To get square children, horizontal and vertical spacing should be set to equal!");
        }
    }

    public void setListener(OnNumberListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // Expects children with ids numlock_b0 to numlock_b9 plus the left and right buttons. A
        // missing digit id leaves null in the array, and the listener loop below then throws.
        super.onFinishInflate();

        // Assign buttons

        mButtons = new RobotoTextView[10];
        // The typed digit comes from each button's text, not from its index here.
        mButtons[0] = (RobotoTextView) findViewById(R.id.numlock_b0);
        mButtons[1] = (RobotoTextView) findViewById(R.id.numlock_b1);
        mButtons[2] = (RobotoTextView) findViewById(R.id.numlock_b2);
        mButtons[3] = (RobotoTextView) findViewById(R.id.numlock_b3);
        mButtons[4] = (RobotoTextView) findViewById(R.id.numlock_b4);
        mButtons[5] = (RobotoTextView) findViewById(R.id.numlock_b5);
        mButtons[6] = (RobotoTextView) findViewById(R.id.numlock_b6);
        mButtons[7] = (RobotoTextView) findViewById(R.id.numlock_b7);
        mButtons[8] = (RobotoTextView) findViewById(R.id.numlock_b8);
        mButtons[9] = (RobotoTextView) findViewById(R.id.numlock_b9);

        // Assign listener and finish layout
        for (final RobotoTextView b : mButtons) {
            b.setOnClickListener(this);
        }

        // At first the left view acts as back and the right view as ok. setSwitchButtons can swap
        // these roles.
        mBackButton = (MaterialIconsTextView) findViewById(R.id.numlock_bLeft); // back button
        mOkButton = (MaterialIconsTextView) findViewById(R.id.numlock_bRight); // next button

        mBackButton.setText(mBackImageResource);
        mBackButton.setOnClickListener(this);
        mBackButton.setOnLongClickListener(this);
        mOkButton.setText(mOkImageResource);
        mOkButton.setOnClickListener(this);
        mOkButton.setOnLongClickListener(this);
    }

    public void setButtonBackgrounds(Drawable drawable) {
    }

    // Set the drawable for all buttons to the same drawable
    public void setButtonBackgrounds(int resId) {
        for (RobotoTextView b : mButtons) {
            b.setBackgroundResource(resId);
        }
        mBackButton.setBackgroundResource(resId);
        mOkButton.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {

        // onStart comes before the press's own callback, so the listener sees start first.
        if (!mStarted) {
            if (null != mListener) {
                mListener.onStart();
            }
            mStarted = true;
        }

        // Views are matched by id against the current ok and back fields. Any other view is
        // treated as a digit and cast to RobotoTextView.
        if (v.getId() == mOkButton.getId()) {
            onOkButtonImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonImpl();
        } else {
            onNumberButtonImpl(v);
        }

        // These flags produce feedback regardless of the view's and the system's haptic settings.
        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    public float getFingerDistance() {
        // Base measurements
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Despite the name, this holds the average dots per inch. (mChildWidth + mChildHeight) / 2
        // is integer division. Cells of 200 by 160 at 400 dpi give 180 / 400 = 0.45 inch per key,
        // so 4 digits give 1.8.
        float inches = (dm.xdpi + dm.ydpi) / 2;

        return (mChildWidth + mChildHeight) / 2 / inches * mPassword.length();
    }

    @Override
    public boolean onLongClick(View v) {

        if (!mStarted) {
            if (null != mListener) {
                mListener.onStart();
            }
            mStarted = true;
        }

        if (v.getId() == mOkButton.getId()) {
            onOkButtonLongImpl();
        } else if (v.getId() == mBackButton.getId()) {
            onBackButtonLongImpl();
        }

        if (mEnableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        return true;
    }

    private void onBackButtonLongImpl() {
        // A long press on back clears the whole entry and then notifies.
        clearPassword();
        if (null != mListener) {
            mListener.onButtonLeftClickedLong();
        }
    }

    private void onOkButtonLongImpl() {
        if (null != mListener) {
            mListener.onButtonRightClickedLong();
        }
    }

    private void onOkButtonImpl() {
        if (null != mListener) {
            mListener.onButtonRightClicked();
        }
    }

    private void onBackButtonImpl() {
        // A short press on back also clears the whole entry, not one character. The listener is
        // told either way.
        if (mPassword.length() != 0) {
            clearPassword();
        }

        if (null != mListener) {
            mListener.onButtonLeftClicked();
        }
    }

    private void onNumberButtonImpl(View v) {
        RobotoTextView button = (RobotoTextView) v;
        final String newPass = mPassword + button.getText();
        // The field updates at once, but the listener call is posted to the message queue. It
        // therefore receives newPass as it was at this press.
        setPassword(newPass);

        post(new Runnable() {
            @Override
            public void run() {
                if (null != mListener) {
                    mListener.onNumberButton(newPass);
                }
            }
        });
    }

    public String getCurrentNumbers() {
        return mPassword;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measurement for squares
        mWidth = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        mHeight = resolveSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);

        // Besides setting the child size, this overwrites mWidth and mHeight, so the measured size
        // set below can be smaller than the spec.
        correctViewSize(mWidth, mHeight, mMaxWidth, mMaxHeight, mMaxHScale, mMaxVScale);

        // New measure specs for child
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);

        // Apply fixed size to children
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // Set correct size
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Example: width 1080, height 1500, no maximum, both scales 1, 3 by 3 grid, spacing 10, no
     * padding. vhRatio is 0.72, so height becomes min(1500, 1080) = 1080. Cells are (1080 - 20) /
     * 3 = 353, and the width comes back as 353 * 3 + 20 = 1079.
     */
    private void correctViewSize(final int width, final int height, final int maxWidth, final int maxHeight, final float maxHScale, final float maxVScale) {
        int viewWidth = width;
        int viewHeight = height;

        // Clamp the view size to the maximum size, if one is set
        if (maxWidth != 0) {
            viewWidth = Math.min(viewWidth, maxWidth);
        }
        if (maxHeight != 0) {
            viewHeight = Math.min(viewHeight, maxHeight);
        }

        // The float division does not throw on zero. A zero width gives a vhRatio of 0, so the
        // first branch below sets the height to 0.
        float hvRatio = (float) viewHeight / (float) viewWidth;
        float vhRatio = (float) viewWidth / (float) viewHeight;

        // Limit the aspect ratio of the grid

        if (vhRatio <= maxHScale) {
            // keep horizontal size
            viewHeight = Math.min(viewHeight, (int) (viewWidth * maxVScale));
        } else if (hvRatio <= maxVScale) {
            // keep vertical size
            viewWidth = Math.min(viewWidth, (int) (viewHeight * maxHScale));
        }

        // Calculate child size
        mChildWidth = (viewWidth - mPaddingLeft - mPaddingRight - (mCols - 1) * mHorizontalSpacing) / mCols;
        mChildHeight = (viewHeight - mPaddingTop - mPaddingBottom - (mRows - 1) * mVerticalSpacing) / mRows;

        mWidth = mPaddingLeft + mPaddingRight + mChildWidth * mCols + mHorizontalSpacing * (mCols - 1);
        mHeight = mPaddingTop + mPaddingBottom + mChildHeight * mRows + mVerticalSpacing * (mRows - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // Layout each child
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The l and t parameters are ignored and reused. Child i goes to column i % mCols and
            // row i / mCols in child order, so with 3 columns child 4 lands at column 1, row 1.
            l = mPaddingLeft + (i % mCols) * (mChildWidth + mHorizontalSpacing);
            t = mPaddingTop + (i / mCols) * (mChildHeight + mVerticalSpacing);

            child.layout(l, t, l + mChildWidth, t + mChildHeight);
        }
    }

    public void setHorizontalSpacing(final int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(final int verticalSpacing) {
        mVerticalSpacing = verticalSpacing;
    }

    /**
     * Does not notify the listener.
     */
    public void setPassword(String password) {
        if (password == null) {
            mPassword = "";
        } else {
            mPassword = password;
        }
    }

    public void clearPassword() {
        setPassword(null);
    }

    /**
     * Returns the shortened string, so "12" gives "1". When already empty it returns null, while
     * the field stays empty.
     */
    public String clearLastCharacter() {
        String modPass = mPassword;

        if (modPass.length() > 0) {
            modPass = modPass.substring(0, modPass.length() - 1);
        } else {
            modPass = null;
        }

        setPassword(modPass);

        return modPass;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getUnpaddedWidth() {
        // Uses the stored padding because the view's real padding is zero.
        return getWidth() - mPaddingLeft - mPaddingRight;
    }

    public void setOkButtonVisibility(int visibility) {
        // Does nothing before onFinishInflate has set the field.
        if (mOkButton != null) mOkButton.setVisibility(visibility);
    }

    public void setBackButtonVisibility(int visibility) {
        if (mBackButton != null) mBackButton.setVisibility(visibility);
    }

    /**
     * Visibility follows the role rather than the physical view. Both views already carry
     * listeners, and onClick compares against these fields, so after a swap each side fires the
     * other callback. Passing false restores the original mapping.
     */
    public void setSwitchButtons(boolean switchButtons) {
        int okVisible = mOkButton.getVisibility();
        int backVisible = mBackButton.getVisibility();

        if (switchButtons) {
            mBackButton = (MaterialIconsTextView) findViewById(R.id.numlock_bRight); // back button
            mOkButton = (MaterialIconsTextView) findViewById(R.id.numlock_bLeft); // next button
        } else {
            mBackButton = (MaterialIconsTextView) findViewById(R.id.numlock_bLeft); // back button
            mOkButton = (MaterialIconsTextView) findViewById(R.id.numlock_bRight); // next button
        }

        mOkButton.setText(mOkImageResource);
        mBackButton.setText(mBackImageResource);
        mOkButton.setVisibility(okVisible);
        mBackButton.setVisibility(backVisible);
    }

    public boolean isTactileFeedbackEnabled() {
        return mEnableHapticFeedback;
    }

    public void setTactileFeedbackEnabled(boolean enable) {
        mEnableHapticFeedback = enable;
    }

    /**
     * Callbacks invoked when the keypad buttons are pressed.
     */
    public interface OnNumberListener {

        /**
         * Right means the current ok field and left the current back field, which setSwitchButtons
         * may place on either physical side.
         */
        void onButtonRightClicked();

        void onButtonLeftClicked();

        void onButtonLeftClickedLong();

        void onButtonRightClickedLong();

        /**
         * Receives the whole entry including the new digit, after the click has finished.
         */
        void onNumberButton(String currentNumbers);

        void onStart();

    }
}
