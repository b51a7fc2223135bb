/*
 * Start-only service that loops a silent audio clip: onCreate prepares a looping player, each
 * start command plays it, and onDestroy frees it. LoginTest shows it started after login with the
 * user id in the id extra, and stopped on logout.
 */
package com.brarador.shop.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.brarador.shop.R;

/**
 * 登录后运行的后台服务，循环播放无声音频
 */
public class PlayerMusicService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = MediaPlayer.create(this, R.raw.silent);
        mediaPlayer.setLooping(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mediaPlayer.start();
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started and stopped.
        return null;
    }
}
