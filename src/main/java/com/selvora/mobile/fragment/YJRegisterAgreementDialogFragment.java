/*
 * Shows the agreement URL given through setUrl in an embedded WebView, with a close view that
 * dismisses the dialog.
 */
package com.selvora.mobile.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the register agreement page.
 */
public class YJRegisterAgreementDialogFragment extends YJBaseDialogFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_register_agreement");
    }

    @Override
    protected void setupView(View view) {
        WebView webView = view.findViewById(loadId("yj_register_agreement_web"));
        // A plain WebViewClient keeps followed links inside the WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // setUrl must come before the view is built, or nothing loads.
        if (url != null) {
            webView.loadUrl(url);
        }
        view.findViewById(loadId("yj_register_agreement_close")).setOnClickListener(v -> close());
    }
}
