/*
 * Base for the presenter tests. It points the app at a MockWebServer, launches MainActivity, and
 * offers helpers that reach the WebView shadow and the JavaScript bridge, wait on the main looper,
 * read toasts and recorded requests, and make WeChat look installed.
 */
package com.brarador.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;


import com.brarador.shop.ui.activity.MainActivity;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as Android does, from the launcher intent, against a shop server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    static final MockWebServer SERVER = new MockWebServer();

    static {
        // Runs before any test touches Api, whose URLs are fixed when that class loads; an
        // explicit -Dshop.base takes precedence.
        if (System.getProperty("shop.base") == null) {
            System.setProperty("shop.base", SERVER.url("/").toString());
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Drops the activities started during launch, so each test sees only those its own calls
        // start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    MainActivity launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    ShadowWebView web() {
        // The platform WebView behind the SDK's WebView is the one Robolectric can shadow.
        return shadowOf((android.webkit.WebView) activity.webView().getView());
    }

    MainPresenter.JsCallAndroid bridge() {
        // The presenter registers its bridge under the name android.
        return (MainPresenter.JsCallAndroid) web().getJavascriptInterface("android");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for about 5 seconds, idling the main looper each
        // round so posted toasts and page loads run; on timeout it returns quietly and leaves the
        // check to the caller.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The assertion is repeated so that a timeout fails showing the last toast text actually
        // seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    static RecordedRequest request() throws InterruptedException {
        return request(SERVER);
    }

    static RecordedRequest request(MockWebServer server) throws InterruptedException {
        // Returns null if no request arrives within 5 seconds.
        return server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // Only the last launched controller is destroyed here, so tests that relaunch destroy the
        // earlier one themselves.
        controller.destroy();
    }
}
