/*
 * Receives the WeChat login reply and trades its authorisation code for login data. handleIntent
 * hands the reply to onResp, which closes the screen and posts the code with type wx to
 * AUTH_LOGIN; when the shop answers with code 200, it posts a type 1 WxEvent holding the data on
 * the default event bus. A nonzero errCode, a failed request or a reply other than 200 posts no
 * event.
 */
package com.brarador.shop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brarador.shop.config.Api;
import com.brarador.shop.event.WxEvent;
import com.brarador.shop.utils.JsonParseUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录回调：用授权码向商城服务器换取登录信息
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the reply from the launching intent and calls onResp on this handler.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // finish only schedules the close; the request below is still sent.
        finish();
        if (baseResp.errCode != 0) {
            return;
        }
        // The cast expects a SendAuth login reply; LoginTest checks that the form body is
        // code=C1&type=wx.
        OkHttpUtils.post().url(Api.AUTH_LOGIN)
                .addParams("code", ((SendAuth.Resp) baseResp).code)
                .addParams("type", "wx")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        if (jsonParseUtils.parseStatus()) {
                            EventBus.getDefault().post(new WxEvent(1, jsonParseUtils.parseData()));
                        }
                    }
                });
    }
}
