/*
 * Shows a bottom-sheet list of the payment methods enabled through Intent extras and hands the
 * chosen method back through static calls on PaymentWithOutAPI. onCreate reads an ID and an HTML
 * description for PayPal, redirected credit card and cash, then builds the sheet, hiding each row
 * whose ID is -1. Tapping a row stores its ID in typePaySelected and shows that method's image,
 * name and description, and the pay button either asks for a choice or runs processPayment. The
 * Activity keeps an immersive full-screen window and finishes when the sheet is cancelled or a
 * payment is chosen.
 */
package com.dalrirex.paymentwappsstudio;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class OnlySelectPaymentActivity extends ParentClass {

    private final String TAG = getClass().getSimpleName();
    private BottomSheetDialog mBottomSheetDialog;
    private ViewGroup contentPagePayment;
    private BottomSheetBehavior mBehavior;
    private View bottom_sheet;
    private final int REQUEST_CODE_WEBVIEW = 123;
    /**
     * -1 means nothing has been chosen yet; otherwise it holds the ID of the last row tapped.
     */
    private int typePaySelected = -1;

    /**
     * Each ID comes from an Intent extra; -1, the default when the extra is absent, marks that
     * method as disabled.
     */
    private int IDPaypal = -1;
    private int IDCreditCardRedirection = -1;
    private int IDCash = -1;

    /**
     * Start empty and are set back to empty when the extras are missing or count as empty.
     */
    private String descriptionPaypal = "";
    private String descriptionCreditCard = "";
    private String descriptionCash = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window extend past the screen decorations, in line with the full-screen flags
        // applied in hideSystemUI.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_select_payment);

        IDPaypal = getIntent().getIntExtra(Consts.ACTIVE_PAYPAL, -1);
        IDCreditCardRedirection = getIntent().getIntExtra(Consts.ACTIVE_CREDITCARD, -1);
        IDCash = getIntent().getIntExtra(Consts.ACTIVE_CASH, -1);

        descriptionPaypal = getIntent().getStringExtra(Consts.DESC_PAYPAL);
        descriptionCreditCard = getIntent().getStringExtra(Consts.DESC_CREDITCARD);
        descriptionCash = getIntent().getStringExtra(Consts.DESC_CASH);

        // These strings are later passed to Html.fromHtml; any value the inherited check treats as
        // empty becomes "", so that row shows no description.
        if (isStringNullOrEmpty(descriptionPaypal)) {
            descriptionPaypal = "";
        }
        if (isStringNullOrEmpty(descriptionCreditCard)) {
            descriptionCreditCard = "";
        }
        if (isStringNullOrEmpty(descriptionCash)) {
            descriptionCash = "";
        }

        contentPagePayment = findViewById(R.id.contentPagePayment);

        bottom_sheet = findViewById(R.id.bottom_sheet);

        // mBehavior controls the bottom_sheet view inside the layout, which is separate from the
        // BottomSheetDialog built in showBottomSheetDialog.
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        showBottomSheetDialog();

    }


    /**
     * Inflates a new sheet on each call, so the selection header always starts in the no-selection
     * state.
     */
    private void showBottomSheetDialog() {
        // If the sheet inside the layout is expanded, it is collapsed before the dialog opens.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_list, null);
        Button button = view.findViewById(R.id.buttonPay);
        RelativeLayout contentPaymentSelected = view.findViewById(R.id.contentPaymentSelected);
        RelativeLayout paypal = view.findViewById(R.id.contentPaypal);
        RelativeLayout creditCard = view.findViewById(R.id.contentCreditCard);
        RelativeLayout cash = view.findViewById(R.id.contentCash);
        ImageView imageSelected = view.findViewById(R.id.imageSelected);
        TextView textSelected = view.findViewById(R.id.textSelected);
        TextView descriptionPayment = view.findViewById(R.id.descriptionPayment);

        imageSelected.setImageDrawable(null);
        textSelected.setText(getString(R.string.no_selected));

        // A method is hidden only when its ID is exactly -1; any other value, including 0, keeps
        // the row visible.
        if (IDPaypal == -1) {
            paypal.setVisibility(View.GONE);
        }

        if (IDCreditCardRedirection == -1) {
            creditCard.setVisibility(View.GONE);
        }

        if (IDCash == -1) {
            cash.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a row has been tapped, the button only shows a toast, so processPayment
                // never runs with -1.
                if (typePaySelected == -1) {
                    Toast.makeText(OnlySelectPaymentActivity.this, getString(R.string.select_one_method), Toast.LENGTH_SHORT).show();
                } else {
                    processPayment();
                }
            }
        });

        // Each row listener records its method's ID and fills the header; a later tap on another
        // row overwrites the earlier choice.
        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typePaySelected = IDPaypal;
                imageSelected.setImageDrawable(ContextCompat.getDrawable(OnlySelectPaymentActivity.this, R.drawable.paypal));
                textSelected.setText(getString(R.string.paypal));
                // The Html.fromHtml overload that takes a mode flag exists from API 24; older
                // versions fall back to the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descriptionPayment.setText(Html.fromHtml(descriptionPaypal, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    descriptionPayment.setText(Html.fromHtml(descriptionPaypal));
                }
            }
        });

        creditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typePaySelected = IDCreditCardRedirection;
                imageSelected.setImageDrawable(ContextCompat.getDrawable(OnlySelectPaymentActivity.this, R.drawable.credit_card));
                textSelected.setText(getString(R.string.credit_card));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descriptionPayment.setText(Html.fromHtml(descriptionCreditCard, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    descriptionPayment.setText(Html.fromHtml(descriptionCreditCard));
                }
            }
        });

        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typePaySelected = IDCash;
                imageSelected.setImageDrawable(ContextCompat.getDrawable(OnlySelectPaymentActivity.this, R.drawable.cash));
                textSelected.setText(getString(R.string.cash));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    descriptionPayment.setText(Html.fromHtml(descriptionCash, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    descriptionPayment.setText(Html.fromHtml(descriptionCash));
                }
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The listeners are attached after show(). The dismiss listener runs on every close,
        // cancel included; it clears the reference and notifies PaymentWithOutAPI.
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mBottomSheetDialog = null;
                PaymentWithOutAPI.executeOnDismissSelectPaymentListener();
                Consts.logE(TAG, "Se ha cerrado");
            }
        });
        // Cancelling by a back press or a tap outside also finishes the Activity, so closing the
        // sheet closes the whole screen.
        mBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Closes the sheet, reports typePaySelected to PaymentWithOutAPI and then finishes the
     * Activity; the dismissal also triggers the dismiss listener, which notifies PaymentWithOutAPI
     * separately.
     */
    private void processPayment() {
        mBottomSheetDialog.dismiss();
        PaymentWithOutAPI.executeListenerSelectedPayment(typePaySelected);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }

    /**
     * Sticky immersive mode hides both the status bar and the navigation bar; a swipe shows them
     * briefly, and they then hide again.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
