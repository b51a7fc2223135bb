// Stand-in for Umeng share: tells the listener of the share under way how Android's share ended.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Only the last started share is reported, once; outcomes come from Android's share result code,
 * not from the platform.
 */
public class UMShareAPI {
    static final int REQUEST_SHARE = 10103;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    void start(SHARE_MEDIA platform, UMShareListener listener) {
        this.platform = platform;
        this.listener = listener;
        listener.onStart(platform);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        UMShareListener done = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK) {
            done.onResult(platform);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            done.onCancel(platform);
        } else {
            done.onError(platform, new IllegalStateException("share ended with " + resultCode));
        }
    }
}
