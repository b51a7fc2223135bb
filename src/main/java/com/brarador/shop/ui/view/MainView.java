/*
 * Screen contract the presenter drives: it reaches the WebView through webView() and reports
 * through a toast, the error status view or hideStatueView; MainActivity implements it.
 */
package com.brarador.shop.ui.view;

import com.tencent.smtt.sdk.WebView;

/**
 * 主界面
 */
public interface MainView {
    WebView webView();

    void showToast(String msg);

    void showError();

    void hideStatueView();

    void dismissLoadingDialog();
}
