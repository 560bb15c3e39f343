/*
 * Plays short sound effects through one SoundPool of at most five streams, loading each path once
 * and caching its sound id. A path starting with "/" is a file, any other path is an asset. The
 * ids of started streams are kept so stopAllEffects and setEffectsVolume can reach them. A play
 * asked for before its sample has loaded is remembered by sound id and started by the load
 * listener once loading succeeds.
 */
package com.lanmerix.ggphd;

import android.content.Context;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 音效: 绝对路径为文件, 其他路径为assets中的文件
 *
 */
public class ecSound {
	private Context mContext;
	SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	/* 尚未载入完成的音效, 载入后再播放 */
	private HashMap<Integer, Boolean> mWaitingLoops = new HashMap<Integer, Boolean>();
	private float mVolume = 1.0f;

	public ecSound(Context context) {
		mContext = context;
		mSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int soundId, int status) {
				Boolean isLoop = mWaitingLoops.remove(soundId);
				// Status 0 means the load succeeded; a failed load drops the waiting play.
				if (isLoop != null && status == 0) {
					mStreamIds.add(pool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f));
				}
			}
		});
	}

	public int preloadEffect(String path) {
		Integer soundId = mSoundIds.get(path);
		if (soundId == null) {
			try {
				if (path.startsWith("/")) {
					soundId = mSoundPool.load(path, 1);
				} else {
					soundId = mSoundPool.load(mContext.getAssets().openFd(path), 1);
				}
			} catch (IOException e) {
				// A failed path is not cached, so the next call tries to load it again; callers
				// get 0 for failure.
				soundId = 0;
			}
			if (soundId == 0) {
				System.out.println("ecSound can not open " + path);
				return 0;
			}
			mSoundIds.put(path, soundId);
		}
		return soundId;
	}

	public int playEffect(String path, boolean isLoop) {
		int soundId = preloadEffect(path);
		if (soundId == 0) {
			return 0;
		}
		// Loop count -1 repeats until stopped, 0 plays once.
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f);
		if (streamId == 0) {
			// A zero stream id means the sample is still loading; a second play of the same sound
			// before it loads overwrites this entry, so only one stream starts.
			mWaitingLoops.put(soundId, isLoop);
		} else {
			mStreamIds.add(streamId);
		}
		return streamId;
	}

	public void unloadEffect(String path) {
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	public void stopAllEffects() {
		for (int streamId : mStreamIds) {
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}

	public float getEffectsVolume() {
		return mVolume;
	}

	public void setEffectsVolume(float volume) {
		mVolume = volume;
		// Finished streams stay in the list until stopAllEffects, so they get the call too; later
		// plays take mVolume.
		for (int streamId : mStreamIds) {
			mSoundPool.setVolume(streamId, volume, volume);
		}
	}

	public void end() {
		mSoundPool.release();
	}
}
