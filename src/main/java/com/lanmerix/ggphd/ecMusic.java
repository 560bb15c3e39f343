/*
 * Plays one background track through a MediaPlayer that preloadBackgroundMusic creates and end
 * releases; play, stop, pause, resume and setBackgroundVolume do nothing to a player while none is
 * loaded. The two flags track what MediaPlayer needs next: a stopped player must be prepared again
 * before it starts, and resume only restarts a player that pause halted. The volume is kept here,
 * so a newly loaded track starts at the last volume set.
 */
package com.lanmerix.ggphd;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 
 * 背景音乐: 绝对路径为文件, 其他路径为assets中的文件
 *
 */
public class ecMusic {
	private Context mContext;
	MediaPlayer mBackgroundMediaPlayer;
	private float mVolume = 1.0f;
	private boolean mIsPaused = false;
	private boolean mIsStopped = false;

	public ecMusic(Context context) {
		mContext = context;
	}

	public void preloadBackgroundMusic(String path) {
		// Releases the previous player first, so after a failed load no player remains and later
		// play calls return at once.
		end();
		MediaPlayer player = new MediaPlayer();
		try {
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor fd = mContext.getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			// Prepares synchronously, so the track can start as soon as this returns.
			player.prepare();
			player.setVolume(mVolume, mVolume);
			mBackgroundMediaPlayer = player;
			mIsPaused = false;
			mIsStopped = false;
		} catch (Exception e) {
			System.out.println("ecMusic can not open " + path + ": " + e);
			// The new player is released on failure; mBackgroundMediaPlayer stays null from end().
			player.release();
		}
	}

	public void playBackgroundMusic(boolean isLoop) {
		if (mBackgroundMediaPlayer == null) {
			return;
		}
		try {
			// A stopped MediaPlayer cannot start until it is prepared again.
			if (mIsStopped) {
				mBackgroundMediaPlayer.prepare();
				mIsStopped = false;
			}
			mBackgroundMediaPlayer.setLooping(isLoop);
			// Each play starts from the beginning, even after a pause; resumeBackgroundMusic is
			// the call that continues.
			mBackgroundMediaPlayer.seekTo(0);
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		} catch (IOException e) {
			System.out.println("ecMusic can not play: " + e);
		}
	}

	public void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mIsStopped = true;
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		// Stop clears the paused flag, so after a stop this does nothing and only
		// playBackgroundMusic starts the track again.
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		mVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(volume, volume);
		}
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
	}
}
