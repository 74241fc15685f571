package com.dalrirex.paymentwappsstudio;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrirex.paymentwappsstudio.Object.TypePay;

/**
 * Card leg of PaymentDalriRex: shows the payment page the server returned. The payment ends when
 * the page redirects to a URL that starts with the payment protocol; it has passed only if that
 * URL carries is_correct=1 (or true). Leaving the page in any other way reports a failed payment.
 * The result goes to PaymentDalriRex.executeListener, once.
 */
public class WebViewActivity extends ParentClass {
    private final String TAG = getClass().getSimpleName();
    private TypePay typePay;
    private String protocol;
    private boolean isReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String url = getIntent().getStringExtra(Consts.URL_WEB_VIEW);
        protocol = getIntent().getStringExtra(Consts.PROTOCOL_WEB_VIEW);
        typePay = getIntent().getParcelableExtra(Consts.TYPE_PAY);

        if (isStringNullOrEmpty(url)) {
            Consts.logE(TAG, "No payment URL");
            reportAndFinish(false);
            return;
        }

        WebView webView = findViewById(R.id.webViewPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isStringNullOrEmpty(protocol) && url != null && url.startsWith(protocol)) {
                    String isCorrect = Uri.parse(url).getQueryParameter(Consts.IS_CORRECT);
                    reportAndFinish("1".equals(isCorrect) || "true".equalsIgnoreCase(isCorrect));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    private void reportAndFinish(boolean isFinallyOK) {
        if (!isReported) {
            isReported = true;
            PaymentDalriRex.executeListener(typePay, isFinallyOK);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            reportAndFinish(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        reportAndFinish(false);
    }
}
