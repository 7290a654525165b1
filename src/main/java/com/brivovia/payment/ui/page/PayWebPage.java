/*
 * Shows the gateway's pay_url in a WebView with JavaScript on and checks every navigation against
 * the caller's back_url. Reaching back_url, pressing back and tapping close all open page 10003
 * with the same data Bundle, and the page reports each of these as handled.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.payment.ui.BasePage;

/**
 * Page 10009: the gateway's pay page. Leaving it, or the page reaching back_url, opens the process
 * page 10003 for the order.
 */
public class PayWebPage extends BasePage {

    public PayWebPage() {
        BASE_TAG = "PayWebPage";
        pageId = 10009;
    }

    @Override
    protected View initLayout(Context context) {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                PageUtil.countIntByScreen(1000, screenWidth)));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String backUrl = getData().getString("back_url");
                // This is a prefix match, so back_url with a query string appended still counts.
                // With no back_url set, every URL loads in the WebView.
                if (backUrl != null && !"".equals(backUrl) && url.startsWith(backUrl)) {
                    toProcessPage();
                    // Returning true stops the WebView from loading back_url itself.
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getData().getString("pay_url"));
        return webView;
    }

    private void toProcessPage() {
        startPage(10003, getData(), pageId);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the press as handled once 10003 has been opened.
        toProcessPage();
        return true;
    }

    @Override
    public boolean onCloseBtnClick() {
        toProcessPage();
        return true;
    }

    @Override
    protected void setTitleText(TextView titleText) {
        titleText.setText(getData().getString("pay_title"));
    }

    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    public void onConfigurationChanged(Context context) {
    }
}
