// Stand-in for the QQ connect SDK's user info: asks graph.qq.com over HTTP and hands the reply on.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands onComplete the raw reply body as a String on the main thread, where the QQ SDK hands a
 * parsed JSONObject.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        HttpUrl url = HttpUrl.get("https://graph.qq.com/user/get_user_info").newBuilder()
                .addQueryParameter("access_token", token.accessToken)
                .addQueryParameter("oauth_consumer_key", token.appId)
                .addQueryParameter("openid", token.openId).build();
        Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new UiError(-1, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                main.post(() -> listener.onComplete(body));
            }
        });
    }
}
