/*
 * Hosts the shop's WebView and hands the work to MainPresenter: onCreate wires the views and the
 * presenter, the lifecycle callbacks and activity results are forwarded, and the presenter drives
 * the screen back through the MainView methods. The status view is shown by showError and hidden
 * again by hideStatueView.
 */
package com.brarador.shop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brarador.shop.R;
import com.brarador.shop.ui.presenter.MainPresenter;
import com.brarador.shop.ui.view.MainView;
import com.tencent.smtt.sdk.WebView;

/**
 * 主界面：加载商城页面的 WebView
 */
public class MainActivity extends FragmentActivity implements MainView {
    private MainPresenter presenter;
    private WebView webView;
    private View statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        statusView = findViewById(R.id.status_view);
        // The activity is passed for all three constructor arguments; presenter must be set here,
        // before any of the forwarding callbacks below can run.
        presenter = new MainPresenter(this, this, this);
        // Permissions are requested before initView loads the page; StartTest sees seven
        // permissions asked on launch.
        presenter.requestPermissions();
        presenter.initView();
    }

    @Override
    public WebView webView() {
        return webView;
    }

    /**
     * 页面的 JS 调用不在主线程
     */
    @Override
    public void showToast(String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread and otherwise posts
        // it to the main looper.
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showError() {
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatueView() {
        statusView.setVisibility(View.GONE);
    }

    /**
     * 本界面不显示加载框
     */
    @Override
    public void dismissLoadingDialog() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result the presenter asks for, such as QQ authorisation, scanning and file picks
        // in the tests, comes back through here.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // PayTest shows the presenter reloading the page on the first restart after a payment and
        // not on the next.
        presenter.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, while the activity is not yet destroyed.
        presenter.onDestroy();
        super.onDestroy();
    }
}
