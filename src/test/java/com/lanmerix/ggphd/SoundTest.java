/*
 * Tests the music and effect calls GGPActivity exposes to the engine, reading its ecMusic and
 * ecSound players from static fields by reflection. Robolectric's MediaPlayer only plays paths
 * registered with addMediaInfo, so start registers two tracks of 60 and 90 seconds.
 */
package com.lanmerix.ggphd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/* the engine's music and sound calls, as GGPActivity's static methods receive them */
public class SoundTest extends ecGameTest {

	@Before
	public void start() throws Exception {
		launch(DEVICE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/title.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/battle.mp3"), new ShadowMediaPlayer.MediaInfo(90000, 0));
	}

	static MediaPlayer player() {
		return ((ecMusic) ReflectionHelpers.getStaticField(GGPActivity.class, "backgroundMusicPlayer")).mBackgroundMediaPlayer;
	}

	static SoundPool pool() {
		return ((ecSound) ReflectionHelpers.getStaticField(GGPActivity.class, "soundPlayer")).mSoundPool;
	}

	@Test
	public void backgroundMusic() {
		GGPActivity.preloadBackgroundMusic("/music/title.mp3");
		MediaPlayer title = player();
		GGPActivity.setBackgroundMusicVolume(0.3f);
		GGPActivity.preloadBackgroundMusic("/music/battle.mp3");
		// Loading another track releases the previous player and keeps the volume set before it.
		assertEquals(State.END, shadowOf(title).getState());
		assertEquals(DataSource.toDataSource("/music/battle.mp3"), shadowOf(player()).getDataSource());
		assertEquals(0.3f, GGPActivity.getBackgroundMusicVolume(), 0);
		assertEquals(0.3f, shadowOf(player()).getLeftVolume(), 0);

		GGPActivity.playBackgroundMusic(true);
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());
		GGPActivity.pauseBackgroundMusic();
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		GGPActivity.resumeBackgroundMusic();
		assertTrue(player().isPlaying());
		// After stop, resume does nothing and only play starts the track again, this time without
		// looping.
		GGPActivity.stopBackgroundMusic(false);
		assertEquals(State.STOPPED, shadowOf(player()).getState());
		GGPActivity.resumeBackgroundMusic();
		assertFalse(player().isPlaying());
		GGPActivity.playBackgroundMusic(false);
		assertTrue(player().isPlaying());
		assertFalse(player().isLooping());
	}

	@Test
	public void soundEffects() {
		ShadowSoundPool sounds = shadowOf(pool());
		GGPActivity.preloadEffect("/sound/coin.ogg");
		// An effect that was not preloaded is loaded on demand.
		assertNotEquals(0, GGPActivity.playEffect("/sound/coin.ogg"));
		assertNotEquals(0, GGPActivity.playEffect("/sound/slot.ogg"));
		assertTrue(sounds.wasPathPlayed("/sound/coin.ogg"));
		assertTrue(sounds.wasPathPlayed("/sound/slot.ogg"));

		GGPActivity.unloadEffect("/sound/coin.ogg");
		GGPActivity.playEffect("/sound/coin.ogg");
		// Unloading drops the cached id, so the next play loads the file under a new sound id.
		assertNotEquals(sounds.getPathPlaybacks("/sound/coin.ogg").get(0).soundId, sounds.getPathPlaybacks("/sound/coin.ogg").get(1).soundId);
		GGPActivity.stopAllEffects();
		GGPActivity.setEffectsVolume(0.5f);
		assertEquals(0.5f, GGPActivity.getEffectsVolume(), 0);
		GGPActivity.playEffect("/sound/slot.ogg");
		// The new volume applies to effects played afterwards.
		assertEquals(0.5f, sounds.getPathPlaybacks("/sound/slot.ogg").get(1).leftVolume, 0);
	}

	@Test
	public void missingFilesAreLoggedAndSkipped() {
		// A relative path is looked up in assets; none exists there, so playEffect returns 0 and
		// logs it.
		assertEquals(0, GGPActivity.playEffect("sound/none.ogg"));
		GGPActivity.preloadBackgroundMusic("/music/none.mp3");
		GGPActivity.playBackgroundMusic(true);
		// An unregistered music file fails to load, leaving no player, so play does nothing.
		assertNull(player());
		assertTrue(printed().contains("ecSound can not open sound/none.ogg"));
		assertTrue(printed().contains("ecMusic can not open /music/none.mp3"));
	}

	@Test
	public void endReleasesBothPlayers() {
		GGPActivity.preloadBackgroundMusic("/music/title.mp3");
		MediaPlayer music = player();
		SoundPool effects = pool();
		GGPActivity.end();
		assertEquals(State.END, shadowOf(music).getState());
		// end must also release the pool; its private mState is read to check this.
		assertEquals(0, (int) ReflectionHelpers.getField(effects, "mState"));
	}
}
