/*
 * Drives login and logout through the page's JavaScript bridge and checks what each leaves behind:
 * the stored alias, the perm key and id, cookies, the background audio service, and the appLogin
 * call loaded into the page. QQ login runs against a local HTTPS mock server that answers in the
 * order the presenter asks. WeChat login is completed by creating its callback activity directly.
 */
package com.brarador.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.brarador.shop.config.Api;
import com.brarador.shop.config.Constants;
import com.brarador.shop.utils.PlayerMusicService;
import com.brarador.shop.wxapi.WXEntryActivity;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends ShopTest {
    /**
     * Shop reply to a successful login; its ut, us and at values come back as the three arguments
     * of javascript:appLogin('T','S','A').
     */
    static final String LOGGED_IN = "{\"code\":200,\"data\":{\"ut\":\"T\",\"us\":\"S\",\"at\":\"A\"}}";

    String alias() {
        // The alias is stored in the jpush_alias preferences under key 0; null means none is
        // stored.
        return app().getSharedPreferences("jpush_alias", Context.MODE_PRIVATE).getString("0", null);
    }

    @Test
    public void loginAndLogout() throws Exception {
        launch();
        bridge().login1("u1", "k1");
        // login1 and login both store the alias; only login is also checked for the perm key.
        assertEquals("u1", alias());
        bridge().login("u2", "k2");
        assertEquals("u2", alias());
        assertEquals("k2", Constants.getPermKey());
        // Login does not start the service synchronously, so the first peek is null and the test
        // then waits for the start.
        assertNull(shadowOf(activity).peekNextStartedService());
        await(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent music = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerMusicService.class.getName(), music.getComponent().getClassName());
        assertEquals("u2", music.getStringExtra("id"));

        // A cookie is planted first, so the null after logout shows that logout removed it.
        CookieManager.getInstance().setCookie(Api.WAP_URL, "session=1");
        bridge().logout();
        assertNull(alias());
        assertEquals("", Constants.getPermId());
        assertNull(CookieManager.getInstance().getCookie(Api.WAP_URL));
        assertEquals(PlayerMusicService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void qqLogin() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Needs javax.net.ssl.trustStore to name a PKCS12 file with password changeit that holds a
        // key entry, because its keys become the mock server's identity.
        keyStore.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        launch();
        bridge().qqLogin();
        ShadowActivity.IntentForResult authorise = shadowOf(activity).getNextStartedActivityForResult();
        // Authorisation is started for a result with request code 11101, and that result is fed
        // back below.
        assertEquals(11101, authorise.requestCode);
        try (MockWebServer qq = new MockWebServer()) {
            qq.useHttps(tls.getSocketFactory(), false);
            // The mock binds loopback port 443 and answers in queue order: first the unionid
            // lookup in callback( ... ); form, then the user info; the shop SERVER answers the
            // final bind.
            qq.start(InetAddress.getByName("127.0.0.1"), 443);
            String answer = "{\"openid\":\"op\",\"access_token\":\"tk\",\"expires_in\":\"90\"}";

            qq.enqueue(new MockResponse().setBody("callback( {\"openid\":\"op\",\"unionid\":\"un\"} );"));
            qq.enqueue(new MockResponse().setBody("{\"ret\":0,\"nickname\":\"N\",\"figureurl_qq_2\":\"F\",\"gender\":\"G\"}"));
            SERVER.enqueue(new MockResponse().setBody(LOGGED_IN));
            // key_response carries the token answer that the presenter parses before it calls the
            // mock.
            shadowOf(activity).receiveResult(authorise.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));
            await(() -> web().getLastLoadedUrl().startsWith("javascript"));
            assertEquals("javascript:appLogin('T','S','A')", web().getLastLoadedUrl());
            // Requests are taken in arrival order: the unionid lookup posts the token,
            // get_user_info is fetched with the token, consumer key and openid, and the shop bind
            // carries the unionid as bind_id and the avatar.
            assertEquals("access_token=tk&unionid=1", request(qq).getBody().readUtf8());
            assertTrue(request(qq).getPath().startsWith("/user/get_user_info?access_token=tk&oauth_consumer_key=YOUR_QQ_APP_ID&openid=op"));
            assertTrue(request().getBody().readUtf8().startsWith("bind_id=un&access_token=tk&openid=op&bind_avator=F"));

            // An error answer to the first lookup ends the flow with a toast that carries the
            // error description.
            qq.enqueue(new MockResponse().setBody("callback( {\"error\":100016,\"error_description\":\" bad token\"} );"));
            shadowOf(activity).receiveResult(authorise.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));
            toast("登录失败 bad token");
            // Takes the failed lookup from the mock before it closes.
            request(qq);
        }
        // With no response data, a cancelled result and any other non-OK code each give their own
        // toast.
        shadowOf(activity).receiveResult(authorise.intent, Activity.RESULT_CANCELED, null);
        toast("授权取消");
        shadowOf(activity).receiveResult(authorise.intent, Activity.RESULT_FIRST_USER, null);
        toast("授权失败");
    }

    @Test
    public void weChatLogin() throws Exception {
        launch();
        bridge().wxLogin();
        // With no com.tencent.mm package installed, login stops at this toast.
        toast("未安装微信,请先下载");
        installWeChat();
        bridge().wxLogin();
        // The started login request asks for the snsapi_userinfo scope.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("req").contains("snsapi_userinfo"));

        SERVER.enqueue(new MockResponse().setBody(LOGGED_IN));
        // Creating the callback activity with errCode 0 and code C1 runs onResp, which posts to
        // SERVER and leads to the appLogin call.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0).putExtra("code", "C1")).create();
        await(() -> web().getLastLoadedUrl().startsWith("javascript"));
        assertEquals("javascript:appLogin('T','S','A')", web().getLastLoadedUrl());
        assertEquals("code=C1&type=wx", request().getBody().readUtf8());
    }
}
