/*
 * Relays the WeChat payment reply on the default event bus as a type 2 WxEvent carrying errCode,
 * then closes; PayTest maps 0, -1 and -2 to the success, failure and cancel toasts.
 */
package com.brarador.shop.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brarador.shop.event.WxEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调：把结果交给主界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        EventBus.getDefault().post(new WxEvent(2, baseResp.errCode));
        finish();
    }
}
