// Stand-in for China UMS's unified pay plugin (billing): every request answers unpaid, 1000 (cancelled),
// on the main thread, unless a test sets the answer.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();
    private static String answer = "1000";
    private UnifyPayListener listener;

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests only. */
    public static void setAnswer(String resultCode) {
        answer = resultCode;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        String resultCode = answer;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(resultCode, request.payChannel));
    }
}
