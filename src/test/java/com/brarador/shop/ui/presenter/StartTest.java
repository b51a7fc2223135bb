/*
 * Checks what a launch sets up and how the WebView clients route events. It covers the default
 * home URL with the bridge, the mixed content mode and the hidden status view; the status view
 * following the network and page errors; which url extras are honoured; the handling of links, SSL
 * errors and geolocation prompts; and the toast for a refused permission.
 */
package com.brarador.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarador.shop.R;
import com.brarador.shop.config.Api;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ShopTest {
    /** Also the README's start command: prints what the screen loaded. */
    @Test
    public void startLoadsTheShopWithTheBridge() {
        launch();
        System.out.println("loaded: " + web().getLastLoadedUrl() + ", bridge: " + bridge());
        // With no url extra, the page is WAP_URL with isapp=android appended.
        assertEquals(Api.WAP_URL + "?isapp=android", web().getLastLoadedUrl());
        assertNotNull(bridge());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((WebView) activity.webView().getView()).getSettings().getMixedContentMode());
        assertEquals(View.GONE, activity.findViewById(R.id.status_view).getVisibility());
    }

    @Test
    public void errorViewFollowsTheNetworkAndThePage() {
        // With no active network, getNetwork returns -1, which shows the status view at launch.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        View status = activity.findViewById(R.id.status_view);
        assertEquals(View.VISIBLE, status.getVisibility());
        WebView view = (WebView) activity.webView().getView();
        WebViewClient client = web().getWebViewClient();
        client.onReceivedError(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(Api.WAP_URL); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        // The error marks the next finish as failed: the first onPageFinished keeps the status
        // view, and the second, with no error in between, hides it.
        client.onPageFinished(view, Api.WAP_URL);
        assertEquals(View.VISIBLE, status.getVisibility());
        client.onPageFinished(view, Api.WAP_URL);
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void urlExtraOpensOnlyTheShopsOwnPages() {
        launch(new Intent(app(), com.brarador.shop.ui.activity.MainActivity.class).putExtra("url", Api.WAP_URL + "goods.html"));
        assertEquals(Api.WAP_URL + "goods.html", web().getLastLoadedUrl());
        // Destroyed here because tearDown destroys only the controller of the last launch.
        controller.destroy();
        launch(new Intent(app(), com.brarador.shop.ui.activity.MainActivity.class).putExtra("url", "https://evil.example/"));
        // A url outside the shop falls back to the default home page.
        assertEquals(Api.WAP_URL + "?isapp=android", web().getLastLoadedUrl());
    }

    @Test
    public void linksDialOrStaySslErrorsCancelAndLocationIsAllowed() {
        launch();
        WebView view = (WebView) activity.webView().getView();
        WebViewClient client = web().getWebViewClient();
        // tel: links are handed to the system as ACTION_VIEW and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Shop links load inside the WebView.
        client.shouldOverrideUrlLoading(view, Api.WAP_URL + "a");
        assertEquals(Api.WAP_URL + "a", web().getLastLoadedUrl());
        // Links to other hosts open outside, and the WebView keeps its last page.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/a"));
        assertEquals("https://other.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Api.WAP_URL + "a", web().getLastLoadedUrl());
        boolean[] cancelled = {false};
        // A null SslError is enough here because only the handler's cancel is checked.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        String[] allowed = {null};
        // The callback records the grant followed by the origin, so true plus WAP_URL means the
        // shop was allowed.
        web().getWebChromeClient().onGeolocationPermissionsShowPrompt(Api.WAP_URL, (origin, allow, retain) -> allowed[0] = allow + origin);
        assertEquals("true" + Api.WAP_URL, allowed[0]);
    }

    @Test
    public void refusedPermissionsToast() {
        launch();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(7, asked.length);
        // One denied entry among the seven is enough to show the refusal toast.
        activity.onRequestPermissionsResult(42, asked, new int[]{0, 0, 0, -1, 0, 0, 0});
        assertEquals("获取权限被拒绝", ShadowToast.getTextOfLatestToast());
    }
}
