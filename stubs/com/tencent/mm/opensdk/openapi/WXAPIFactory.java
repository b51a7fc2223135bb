// Stand-in for WeChat's open SDK: requests go to the WeChat app (com.tencent.mm) as an intent, and its
// answer comes back as extras: errCode, and code for a sign-in.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * handleIntent takes any intent as WeChat's answer, errCode -1 when absent, where the WeChat SDK
 * returns false for intents not from WeChat; sendReq always returns true.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                context.startActivity(new Intent("com.tencent.mm.opensdk.REQUEST").setPackage("com.tencent.mm")
                        .putExtra("appId", appId)
                        .putExtra("req", JSON.toJSONString(req))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                if (intent.hasExtra("code")) {
                    resp = new SendAuth.Resp();
                    ((SendAuth.Resp) resp).code = intent.getStringExtra("code");
                }
                resp.errCode = intent.getIntExtra("errCode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
