package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.tracking.AnalyticsTracker;

import com.goldfrenzy.slots.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a URL passed in the "domain" intent extra in a WebView. If the extra is missing or empty,
 * the activity closes right away. Links open inside the same view, and SSL errors cancel the load
 * after a dialog explaining the certificate problem.
 */
public final class PayActivity extends AppCompatActivity {
    public String url;

    /**
     * Throws if url was never set, so it is only safe after setUrl has run in onCreate.
     */
    public final String getUrl() {
        String url = this.url;
        if (url != null) {
            return url;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("url");
            throw null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        String domain = this.getIntent().getStringExtra("domain");
        // A missing extra is treated like an empty one, which triggers the finish below.
        if (domain == null) {
            domain = "";
        }

        this.setUrl(domain);
        if (this.getUrl().length() == 0) {
            this.finish();
            return;
        }

        WebView webView = this.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Images fetched over the network are not loaded by this view.
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overrides the SINGLE_COLUMN setting on the line above, so NARROW_COLUMNS is the layout
        // that applies.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint({"WebViewClientOnReceivedSslError"})
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Logs the failure to analytics first, then shows a dialog describing the primary
                // SSL error code.
                AnalyticsTracker.INSTANCE.trackEvent(AppActivity.myApp, "webviewOpenFail|error|SslError");
                AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                String message;
                int primaryError = error.getPrimaryError();
                if (primaryError == SslError.SSL_NOTYETVALID) {
                    message = "The certificate is not yet valid.";
                } else if (primaryError == SslError.SSL_EXPIRED) {
                    message = "The certificate has expired.";
                } else if (primaryError == SslError.SSL_IDMISMATCH) {
                    message = "The certificate Hostname mismatch.";
                } else if (primaryError == SslError.SSL_UNTRUSTED) {
                    message = "The certificate authority is not trusted.";
                } else if (primaryError == SslError.SSL_DATE_INVALID) {
                    message = "The date of the certificate is invalid";
                } else {
                    message = "A generic error occurred";
                }

                message = message + " The page can't be opened safely.";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                // Both buttons call handler.cancel(), so the page never loads after an SSL error,
                // whichever button the user picks.
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Intrinsics.checkNotNullParameter(handler, "$handler");
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Intrinsics.checkNotNullParameter(handler, "$handler");
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
                dialog.show();
            }

            // Loads each requested URL in this same WebView and returns true, so no external
            // browser is opened.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(url, "url");
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(this.getUrl());
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Rejects null through the Kotlin check, so getUrl can only fail before the first call.
     */
    public final void setUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.url = url;
    }
}
