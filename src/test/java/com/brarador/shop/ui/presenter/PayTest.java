/*
 * Checks the three payment routes reached through the bridge (WeChat, Alipay and the unified
 * plugin) by what the page does after each outcome. A success shows a toast and loads PAY_RETURN
 * with the order id; a failure, a cancel or an order error shows a toast and reloads the page.
 * Reload counts add up over a test, so each asserted count is the number of non-success outcomes
 * so far.
 */
package com.brarador.shop.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.brarador.shop.config.Api;
import com.brarador.shop.utils.CommonTools;
import com.brarador.shop.wxapi.WXPayEntryActivity;
import com.chinaums.pppay.unify.UnifyPayPlugin;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PayTest extends ShopTest {
    /**
     * Alipay order reply; one body serves every attempt because only the PayTask answer changes
     * between them.
     */
    static final String ALI_ORDER = "{\"code\":200,\"data\":{\"orderString\":\"app_id=1&sign=x\"}}";

    @After
    public void unpaid() {
        // Resets the static answers so the next test starts from the cancel outcome for both
        // Alipay and the unified plugin.
        PayTask.setAnswer("6001");
        UnifyPayPlugin.setAnswer("1000");
    }

    void weChatAnswers(int errCode) throws InterruptedException {
        // Creating the callback activity with this errCode posts the payment event for the
        // presenter.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("errCode", errCode)).create();
    }

    @Test
    public void weChatPay() throws Exception {
        launch();
        bridge().setWXOrderId("o1");
        toast("未安装微信,请先下载");
        // A missing WeChat package also reloads the page once.
        assertEquals(1, web().getReloadInvocations());

        installWeChat();
        SERVER.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"orderString\":"
                + "{\"appid\":\"wx1\",\"mch_id\":\"m1\",\"prepay_id\":\"p1\",\"nonce_str\":\"n1\"}}}"));
        bridge().setWXOrderId("o2");
        RecordedRequest order = request();
        assertEquals("/api/payment/wxpay", order.getPath());
        assertTrue(order.getBody().readUtf8().startsWith("order_id=o2&%20trade_type=APP"));
        // The WeChat request is started only after the order reply arrives, so the test waits for
        // it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JSONObject req = JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("req"));
        assertEquals("p1", req.getString("prepayId"));
        // The signature is recomputed from the sorted request fields plus the API key; the
        // timestamp is read back from the request because the presenter generates it.
        assertEquals(CommonTools.encrypt("appid=YOUR_WX_APP_ID&noncestr=n1&package=Sign=WXPay&partnerid=m1&prepayid=p1&timestamp="
                + req.getString("timeStamp") + "&key=YOUR_WX_API_KEY"), req.getString("sign"));
        // Pins encrypt itself to a fixed uppercase digest.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CommonTools.encrypt("abc"));

        weChatAnswers(0);
        toast("支付成功");
        assertEquals(Api.PAY_RETURN + "?isapp=android&order_id=o2", web().getLastLoadedUrl());
        weChatAnswers(-1);
        toast("支付失败");
        weChatAnswers(-2);
        toast("支付取消");
        // Reloads: 1 for the missing app, plus the failure and the cancel, makes 3; the success
        // loaded PAY_RETURN instead of reloading.
        assertEquals(3, web().getReloadInvocations());
    }

    @Test
    public void weChatOrderRefused() throws Exception {
        launch();
        installWeChat();
        // Any code other than 200 counts as a refused order.
        SERVER.enqueue(new MockResponse().setBody("{\"code\":400}"));
        bridge().setWXOrderId("o3");
        request();
        toast("获取订单失败，请重试");
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void aliPay() throws Exception {
        launch();
        SERVER.enqueue(new MockResponse().setBody(ALI_ORDER));
        bridge().setAliOrderId("a1");
        assertEquals("/api/payment/alipay", request().getPath());
        // The default PayTask answer 6001 gives the cancel toast.
        toast("取消支付");
        assertEquals(1, web().getReloadInvocations());

        PayTask.setAnswer("9000");
        SERVER.enqueue(new MockResponse().setBody(ALI_ORDER));
        bridge().setAliOrderId("a2");
        request();
        toast("支付成功");
        assertEquals(Api.PAY_RETURN + "?isapp=android&order_id=a2", web().getLastLoadedUrl());

        PayTask.setAnswer("4000");
        SERVER.enqueue(new MockResponse().setBody(ALI_ORDER));
        bridge().setAliOrderId("a3");
        request();
        toast("支付失败");

        SERVER.enqueue(new MockResponse().setResponseCode(500));
        bridge().setAliOrderId("a4");
        request();
        toast("获取订单失败，请重试");
        // Reloads: the a1 cancel, the a3 failure and the a4 order error (HTTP 500) make 3; the a2
        // success adds none.
        assertEquals(3, web().getReloadInvocations());
    }

    @Test
    public void unifiedPayAndTheWayBack() throws Exception {
        launch();
        bridge().pay(0, "data", "u1");
        // The default plugin answer 1000 gives the cancel toast.
        toast("取消支付");
        UnifyPayPlugin.setAnswer("2002");
        bridge().pay(1, "data", "u1");
        toast("支付失败");
        UnifyPayPlugin.setAnswer("0000");
        bridge().pay(0, "data", "u2");
        toast("支付成功");
        assertEquals(Api.PAY_RETURN + "?isapp=android&order_id=u2", web().getLastLoadedUrl());
        // The cancel and the failure reloaded the page; the success did not.
        assertEquals(2, web().getReloadInvocations());

        controller.pause().stop().restart();
        // The first restart after these payments reloads once more; a second restart leaves the
        // count at 3.
        assertEquals(3, web().getReloadInvocations());
        controller.pause().stop().restart();
        assertEquals(3, web().getReloadInvocations());
    }
}
