// Stand-in for the QQ connect SDK (sign-in through the QQ app, a host program): login asks QQ for
// authorisation (request 11101); QQ answers with its JSON (openid, access_token, expires_in) in "key_response".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Answers reach only the listener given to onActivityResultData, as a String rather than a
 * JSONObject; it ignores requestCode and always returns true; expiresIn is ignored.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context, String authorities) {
        Tencent tencent = new Tencent();
        tencent.token.appId = appId;
        return tencent;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.open.LOGIN").setPackage("com.tencent.mobileqq")
                .putExtra("client_id", token.appId).putExtra("scope", scope), 11101);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data.getStringExtra("key_response"));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "QQ login failed"));
        }
        return true;
    }

    public void logout(Context context) {
        token.openId = null;
        token.accessToken = null;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return token;
    }
}
