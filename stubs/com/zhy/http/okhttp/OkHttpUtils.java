// Stand-in for okhttputils: form POSTs sent through okhttp3, answered on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs share one okhttp3 client, and every answer is posted to the main looper.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private final FormBody.Builder form = new FormBody.Builder();
        private String url;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * This stub's build() gives back the same builder, unlike okhttputils, whose build()
         * returns a RequestCall that execute() is then called on.
         */
        public PostFormBuilder build() {
            return this;
        }

        public void execute(StringCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            Request request = new Request.Builder().url(url).post(form.build()).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callback.onResponse(body, 0));
                    } else {
                        main.post(() -> callback.onError(call, new IOException("HTTP " + response.code()), 0));
                    }
                }
            });
        }
    }
}
