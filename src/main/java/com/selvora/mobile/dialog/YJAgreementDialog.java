/*
 * Loads the given URL into the layout's WebView under the agreement title, with the close button
 * shown so the page can be left.
 */
package com.selvora.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an agreement page in a WebView.
 */
public class YJAgreementDialog extends YJBaseDialog {

    private final String url;

    public YJAgreementDialog(Context context, String url) {
        super(context);
        this.url = url;
        setShowCloseButton(true);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_web");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_agreement_text"));
        WebView webView = contentView.findViewById(loadId("yj_agreement_web"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
