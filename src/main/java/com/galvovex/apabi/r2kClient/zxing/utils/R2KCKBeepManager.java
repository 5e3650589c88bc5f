/*
 * Plays the beep sound and vibrates for 200 ms on each call, creating the player on first use;
 * close releases the player.
 */
package com.galvovex.apabi.r2kClient.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.galvovex.apabi.r2kClient.R;

/**
 * 扫码成功时响一声并振动
 */
public class R2KCKBeepManager {
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;

	public R2KCKBeepManager(Activity activity) {
		this.activity = activity;
		// While this activity is in front, the volume keys change the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
		}
		// MediaPlayer.create returns null on failure, and the phone then only vibrates.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	public synchronized void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
