/*
 * Drives GGPActivity through Robolectric and checks what reaches the native engine by searching
 * the printed call log that ecGameTest captures. The tests cover launch setup, the exit button on
 * a 640x360 screen, touch, scroll and back key forwarding through the GL thread, pause and resume
 * of engine and music, and opening a web page. Each test launches with the DEVICE id, which the
 * engine receives through SetMacAddress.
 */
package com.lanmerix.ggphd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class GGPActivityTest extends ecGameTest {

	@Test
	public void launch() throws Exception {
		// A stored num_count of 3 must come back as read_count after launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("GGPActivity", 0).edit().putInt("num_count", 3).commit();
		launch(DEVICE);
		String engine = printed();
		assertTrue(engine, engine.contains("nativeSetPaths(" + activity.getApplicationInfo().dataDir + ", zh_CN.lproj, V1.0)"));
		assertTrue(engine.contains("SetMacAddress(" + DEVICE + ")"));
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ecGLSurfaceView);
		// Robolectric's default screen here is 320x470, which also sizes nativeInit in the touch
		// test.
		assertEquals("320x470", GGPActivity.ScreenDetail);
		assertEquals(3, GGPActivity.read_count);
		assertTrue(engine.contains("SignString()"));
		assertEquals("Yes", GGPActivity.isChange);
		assertTrue(engine.contains("CallNativeError()"));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void smallScreenShowsExitButton() throws Exception {
		launch(DEVICE);
		assertEquals("640x360", GGPActivity.ScreenDetail);
		// button3 is checked on the 640x360 screen configuration, where it reads 退出.
		final Button exit = (Button) activity.findViewById(R.id.button3);
		assertEquals("退出", exit.getText().toString());
		assertExits(exit::performClick);
		assertTrue(printed().contains("nativeDone()"));
	}

	@Test
	public void touchesReachTheEngineAtTheNextFrame() throws Exception {
		launch(DEVICE);
		final ecRenderer renderer = glView().mRenderer;
		// The renderer is started by hand on the GL thread, so nativeInit receives the size the
		// activity passed.
		glView().queueEvent(() -> renderer.onSurfaceCreated(null, null));
		glView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		glView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
		glView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 50, 60, 0));
		glView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 70, 80, 0));
		glView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 100, 0));
		glIdle();
		assertTrue(printed().contains("nativeInit(320, 470, 0)"));
		// Touches stay queued until a frame is drawn.
		assertFalse(printed().contains("nativeTouch"));
		glView().queueEvent(() -> renderer.onDrawFrame(null));
		glIdle();
		// The expected codes give the mapping: down and pointer down send 0, move 2, pointer up
		// and up 1; only the first down carries clear_key 1.
		assertTrue(printed(), printed().contains("nativeTouch(0, 10.0, 20.0, 1)\nnativeTouch(2, 30.0, 40.0, 0)\nnativeTouch(0, 50.0, 60.0, 0)\n"
				+ "nativeTouch(1, 70.0, 80.0, 0)\nnativeTouch(1, 90.0, 100.0, 0)\nnativeRender()"));
		glView().queueEvent(() -> renderer.onDrawFrame(null));
		glIdle();
		// A second frame must not resend the touches, so the first down appears once.
		assertEquals(1, printed().split("nativeTouch\\(0, 10").length - 1);

		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
		// A mouse scroll of -1 on the vertical axis must be consumed and reach the engine as
		// MouseScrollWheel(-1.0).
		assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0)));
		// Back is consumed and must ask the engine to exit.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		glIdle();
		assertTrue(printed().contains("MouseScrollWheel(-1.0)"));
		assertTrue(printed().contains("CallNativeExit()"));
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheMusic() throws Exception {
		launch(DEVICE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/bgm.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		GGPActivity.preloadBackgroundMusic("/music/bgm.mp3");
		GGPActivity.playBackgroundMusic(true);
		// The player is read by reflection to check its real playing state.
		MediaPlayer player = ((ecMusic) ReflectionHelpers.getStaticField(GGPActivity.class, "backgroundMusicPlayer")).mBackgroundMediaPlayer;
		controller.pause();
		glIdle();
		assertTrue(printed().contains("nativePause()"));
		assertFalse(player.isPlaying());
		controller.resume();
		glIdle();
		// The joined lines prove the engine got pause before resume.
		assertTrue(printed().contains("nativePause()\nnativeResume()"));
		assertTrue(player.isPlaying());

		activity.onWindowFocusChanged(true);
		// Regaining window focus must turn on sticky immersive mode.
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}

	@Test
	public void showWebsiteOpensTheUrlAndJavaExitEnds() throws Exception {
		launch(DEVICE);
		GGPActivity.showWebsite("https://www.example.org/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.example.org/news", intent.getDataString());
		// JavaExit must stop the engine and end the process.
		assertExits(GGPActivity::JavaExit);
		assertTrue(printed().contains("nativeDone()"));
	}
}
