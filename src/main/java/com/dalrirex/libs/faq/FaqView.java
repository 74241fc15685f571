/*
 * Custom layout that downloads a FAQ list and shows each entry as a tappable header with an
 * expandable description. A one-time static init stores an application context and creates the
 * background and UI task threads that every instance shares. It has to run before any view is
 * constructed, because each view's FaqManager takes those threads at construction time. The caller
 * then sets a URL and calls initiateDownloadFaq, which disables the view and shows a spinner.
 * onFaqDownloaded re-enables the view and either inflates one row per entry or shows a no-data
 * message. Optional XML attributes override five colors.
 */
package com.dalrirex.libs.faq;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.customfonts.MaterialIconsTextView;
import com.dalrirex.libs.backgroundtasks.BackgroundTaskThread;
import com.dalrirex.libs.backgroundtasks.UITaskThread;
import com.dalrirex.libs.faq.Interfaces.OnFaqDownloadedListener;
import com.dalrirex.libs.faq.Objects.ObjectFaq;
import com.dalrirex.libs.faq.Utils.Utils;
import com.dalrirex.libs.faq.Utils.ViewAnimation;

import java.util.ArrayList;

public class FaqView extends RelativeLayout implements OnFaqDownloadedListener {

    // Constants
    private final String TAG = getClass().getSimpleName();

    /**
     * Instance of the Application context
     */
    static volatile Context applicationContext = null;

    // Variables
    private String urlToDownload;
    /**
     * Read when initiateDownloadFaq shows the loading layer: true tints it with a semitransparent
     * black, false leaves it transparent.
     */
    private boolean showBackgroundLoading = false;

    // Objects
    private LinearLayout containerFaq;
    private FaqManager faqManager;
    private Context context;
    /**
     * Static and shared by all instances; null until the static init(Context) has run.
     */
    private static BackgroundTaskThread backgroundTaskThreadFaq;
    private static UITaskThread uiTaskThreadFaq;
    /**
     * These hold color resource IDs, not color values. They are resolved with ContextCompat only
     * at row creation, and only when they differ from the defaults below.
     */
    private int colorBackgroundHeader;
    private int colorBackgroundDesc;
    private int colorTitle;
    private int colorDesc;
    private int colorArrow;

    /**
     * Defaults double as "not set" markers: a color equal to its default is never applied, so the
     * item layout's own color stays. Giving the same resource as the default in XML therefore acts
     * like leaving the attribute out.
     */
    private final int DEFAULT_COLOR_BACKGROUND = android.R.color.white;
    private final int DEFAULT_COLOR_TEXT = R.color.material_grey_700;
    private final int DEFAULT_COLOR_ARROW = R.color.colorPrimary;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                   CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public FaqView(Context context) {
        super(context);
        init(context, null);
    }

    public FaqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FaqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                   ATTRIBUTES
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected void init(Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FaqView,
                0, 0
        );

        colorBackgroundHeader = a.getResourceId(R.styleable.FaqView_background_color_header, DEFAULT_COLOR_BACKGROUND);
        colorBackgroundDesc = a.getResourceId(R.styleable.FaqView_background_color_desc, DEFAULT_COLOR_BACKGROUND);
        colorTitle = a.getResourceId(R.styleable.FaqView_color_title, DEFAULT_COLOR_TEXT);
        colorArrow = a.getResourceId(R.styleable.FaqView_color_arrow, DEFAULT_COLOR_ARROW);
        colorDesc = a.getResourceId(R.styleable.FaqView_color_desc, DEFAULT_COLOR_TEXT);
        // The TypedArray must be recycled once read; the resource IDs already copied into fields
        // remain usable.
        a.recycle();

        // Inflates faq_view as children of this layout. containerFaq and the loading views used by
        // disableClicks are looked up among these children.
        inflate(getContext(), R.layout.faq_view, this);
        containerFaq = (LinearLayout) findViewById(R.id.containerFaq);
        // Captures the static thread fields as they are at this moment. If the static init runs
        // only later, this manager still holds the null values.
        faqManager = new FaqManager(getContext(), backgroundTaskThreadFaq, uiTaskThreadFaq);
    }

    /**
     * Synchronized, and only the first call stores a context and creates the two task threads;
     * later calls change nothing, even with a different context. The application context is
     * preferred, and the given context is kept only when it reports none. A null context throws
     * only while nothing has been stored yet.
     */
    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            // Need the application context
            if (context == null) {
                throw new IllegalArgumentException("Non-null context required.");
            } else if (context.getApplicationContext() != null) {
                applicationContext = context.getApplicationContext();
            } else {
                applicationContext = context;
            }

            backgroundTaskThreadFaq = new BackgroundTaskThread();
            uiTaskThreadFaq = new UITaskThread();
        }
    }

    public void setUrlToDownload(String urlToDownload) {
        this.urlToDownload = urlToDownload;
    }

    public void initiateDownloadFaq() {

        // A missing URL is reported before a missing static init.
        if (Utils.isStringNullOrEmpty(urlToDownload)) {
            throw new RuntimeException("URL to download can´t be null or empty");
        } else if (applicationContext == null || backgroundTaskThreadFaq == null || uiTaskThreadFaq == null) {
            throw new IllegalArgumentException("Error! First call to init method from MyApplication");
        }

        // Disables every child and shows the spinner before the request, so taps during the
        // download are ignored; onFaqDownloaded undoes both.
        disableClicks(this, null, true, showBackgroundLoading);
        // Passes this view as the listener; the reply arrives later through the UI task thread.
        faqManager.getFaq(urlToDownload, this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                   METHODS
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onFaqDownloaded(ArrayList<ObjectFaq> arrayFaq) {
        // Re-enables controls and hides the spinner first, so a failed or empty download also ends
        // the loading state.
        enabledClicks(this, true);
        // null covers both a connection failure and a Success value other than 1; both show the
        // same no-data message as an empty list.
        if (arrayFaq == null || arrayFaq.size() == 0) {
            addViewNoData(containerFaq, getContext().getString(R.string.no_faq), getContext().getString(R.string.icon_info));
        } else {
            // Rows are appended to containerFaq without removing earlier ones, so a second
            // successful download adds a second set.
            setFaqInView(arrayFaq);
        }
    }

    private void setFaqInView(ArrayList<ObjectFaq> arrayFaq) {

        if (arrayFaq != null && arrayFaq.size() != 0) {
            LayoutInflater inflaterFaq = LayoutInflater.from(getContext());
            for (final ObjectFaq objectFaq : arrayFaq) {
                // Inflated with a null parent, so the root layout params in item_faq are not
                // applied. The later addView gives the row the container's defaults.
                View viewFaq = inflaterFaq.inflate(R.layout.item_faq, null, false);
                ViewGroup viewHeader = (ViewGroup) viewFaq.findViewById(R.id.header);
                final MaterialIconsTextView iconToggle = (MaterialIconsTextView) viewFaq.findViewById(R.id.iconToggle);
                final TextView title = (TextView) viewFaq.findViewById(R.id.title);
                TextView desc_expand = (TextView) viewFaq.findViewById(R.id.contentDescription);

                final View lyt_expand_text = viewFaq.findViewById(R.id.lyt_expand_text);
                // Every description starts collapsed, and the first tap expands it only if the
                // row's arrow icon starts out showing the down-arrow text.
                lyt_expand_text.setVisibility(View.GONE);

                iconToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSectionText(iconToggle, lyt_expand_text);
                    }
                });

                // The title shares the icon's handler, so tapping either one flips the same row.
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleSectionText(iconToggle, lyt_expand_text);
                    }
                });

                // Example: with no background_color_header attribute, colorBackgroundHeader equals
                // DEFAULT_COLOR_BACKGROUND and the header keeps the layout's background.
                if (colorBackgroundHeader != DEFAULT_COLOR_BACKGROUND) {
                    viewHeader.setBackgroundColor(ContextCompat.getColor(context, colorBackgroundHeader));
                }

                if (colorTitle != DEFAULT_COLOR_TEXT) {
                    title.setTextColor(ContextCompat.getColor(context, colorTitle));
                }

                if (colorArrow != DEFAULT_COLOR_ARROW) {
                    iconToggle.setTextColor(ContextCompat.getColor(context, colorArrow));
                }

                if (colorBackgroundDesc != DEFAULT_COLOR_BACKGROUND) {
                    lyt_expand_text.setBackgroundColor(ContextCompat.getColor(context, colorBackgroundDesc));
                }

                if (colorDesc != DEFAULT_COLOR_TEXT) {
                    desc_expand.setTextColor(ContextCompat.getColor(context, colorDesc));
                }

                title.setText(objectFaq.getTitle());

                // The description is passed through delTagsFromHtml before display; the title is
                // shown as received.
                desc_expand.setText(Utils.delTagsFromHtml(objectFaq.getDescription()));

                containerFaq.addView(viewFaq);

            }
        }

    }

    /**
     * The arrow text is the row's only record of its state: toggleArrow flips it and its return
     * value chooses between expanding and collapsing.
     */
    private void toggleSectionText(MaterialIconsTextView bt, View lyt) {
        boolean show = toggleArrow(bt);
        if (show) {
            ViewAnimation.expand(lyt);
        } else {
            ViewAnimation.collapse(lyt);
        }
    }

    /**
     * Returns true when the icon showed the down arrow and now shows the up arrow, meaning the
     * section should open. Any other text is treated as open and switches the icon to the down
     * arrow, returning false.
     */
    public boolean toggleArrow(MaterialIconsTextView icon) {
        if (icon.getText().equals(getContext().getString(R.string.icon_keyboard_arrow_down))) {
            icon.setText(getContext().getString(R.string.icon_keyboard_arrow_up));
            return true;
        } else {
            icon.setText(getContext().getString(R.string.icon_keyboard_arrow_down));
            return false;
        }
    }

    private View addViewNoData(ViewGroup contentNoData, String text, String icon) {
        // Inflated with no parent, then inserted at index 0 of contentNoData, so it sits above any
        // rows already in the container.
        View viewNoData = inflate(getContext(), R.layout.view_no_data_faq, null);
        contentNoData.setVisibility(View.VISIBLE);
        contentNoData.addView(viewNoData, 0);
        LinearLayout contentNoDataText = (LinearLayout) viewNoData.findViewById(R.id.contentNoData);
        TextView TVTextNoData = (TextView) viewNoData.findViewById(R.id.textNoData);
        MaterialIconsTextView TLTextNoData = (MaterialIconsTextView) viewNoData.findViewById(R.id.iconNoData);
        TVTextNoData.setText(text);
        // A null or empty icon hides the icon view instead of leaving a blank glyph.
        if (!Utils.isStringNullOrEmpty(icon)) {
            TLTextNoData.setText(icon);
        } else {
            TLTextNoData.setVisibility(View.GONE);
        }
        return viewNoData;
    }

    /**
     * Disable all views in ViewGroup and Show the progress bar with the text to the user
     *
     * @param contentPage
     * @param text
     */
    public void disableClicks(final ViewGroup contentPage, final String text, boolean showProgressView, boolean showBackgroundLoading) {

        // Only descendants are disabled; contentPage itself keeps its enabled state.
        enableDisableViewGroup(contentPage, false);

        if (showProgressView) {
            // contentLoading, progress_view and loading_text are looked up under contentPage, so
            // that page must contain all three.
            final RelativeLayout contentLoadingDrawer = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            if (showBackgroundLoading) {
                // showBackgroundLoading only picks the layer's tint; the spinner and text are
                // shown either way.
                contentLoadingDrawer.setBackgroundColor(ContextCompat.getColor(context, R.color.black_semitransparent_loading));
            } else {
                contentLoadingDrawer.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

            final CircularProgressView progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);
            TextView textLoading = (TextView) contentPage.findViewById(R.id.loading_text);

            String textToShow;
            if (text == null) {
                textToShow = "";
            } else {
                textToShow = text;
            }
            textLoading.setText(textToShow);
            contentLoadingDrawer.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }
    }

    /**
     * Enable all views in the ViewGroup and Hide the loading Layer
     *
     * @param contentPage
     */
    private void enabledClicks(final ViewGroup contentPage, final boolean hideContentLoading) {

        // Re-enables every descendant, including rows that were added while the view was disabled.
        enableDisableViewGroup(contentPage, true);

        if (hideContentLoading) {
            final RelativeLayout contentLoadingDrawer = (RelativeLayout) contentPage.findViewById(R.id.contentLoading);
            final CircularProgressView progressView = (CircularProgressView) contentPage.findViewById(R.id.progress_view);
            // Makes progress_view visible again while its container is hidden, so the next
            // disableClicks only has to show the container.
            progressView.setVisibility(View.VISIBLE);
            contentLoadingDrawer.setVisibility(View.GONE);
            progressView.stopAnimation();
        }

    }

    /**
     * Depth-first walk that sets the enabled flag on each descendant. A nested ViewGroup is itself
     * set and then recursed into, so in a header that holds a title, both the header and the title
     * change.
     */
    private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Affects only later calls to initiateDownloadFaq, not a loading layer that is already
     * showing.
     */
    public void setShowBackgroundLoading(boolean showBackgroundLoading) {
        this.showBackgroundLoading = showBackgroundLoading;
    }
}
