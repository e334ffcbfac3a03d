/*
 * Keeps a looping player of a raw sound alive for the life of the service. onCreate builds the
 * player once, each start command begins playback only when it is not already playing, and
 * onDestroy stops and releases it. If MediaPlayer.create fails, the field stays null and each
 * method skips the player.
 */
package com.dorvenix.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.dorvenix.awllx.R;

/**
 * Started when the app goes to the background: loops a silent sound so the process keeps playing.
 */
public class PlayerMusicService extends Service {
    private static final String TAG = "PlayerMusicService";
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            Log.d(TAG, "silent music start");
        }
        // START_STICKY asks the system to recreate the service after killing it, so playback can
        // resume through onStartCommand.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
