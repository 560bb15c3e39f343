/*
 * Base for the GGPActivity tests: launches the activity with a given ANDROID_ID and a package
 * signature read from /cert.der, captures everything printed to System.out, and offers helpers to
 * drain the main looper and the GL thread, to poll for work done on other threads, and to assert
 * that a call exits the process. Engine calls appear in the captured output as lines such as
 * nativeRender(), which the tests search.
 */
package com.lanmerix.ggphd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/* Starts GGPActivity as a device would (signed, with an ANDROID_ID) and reads what reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ecGameTest.ecLoadedWebView.class)
public abstract class ecGameTest {
	static final String DEVICE = "5a1e00000000a001";
	private static final PrintStream console = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	ActivityController<GGPActivity> controller;
	GGPActivity activity;

	@Before
	public void capturePrinted() {
		// Each byte goes to the buffer and to the real console, so output stays visible while
		// tests read it.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.write(b);
				console.write(b);
			}
		}, true));
	}

	@After
	public void restorePrinted() {
		// Restored after each test so later output does not go into an old buffer.
		System.setOut(console);
	}

	/* what the program and the engine stand-in printed in this test */
	String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	/* a WebView whose pages load, as on a device with a network; keeps the last one that loaded a URL */
	@Implements(WebView.class)
	public static class ecLoadedWebView extends ShadowWebView {
		static ShadowWebView last;

		@Implementation
		protected void loadUrl(String url) {
			last = this;
			// Reports the load as successful before the base shadow records the URL, so
			// page-finished logic runs without a network.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}

	GGPActivity launch(String androidId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		byte[] der = getClass().getResourceAsStream("/cert.der").readAllBytes();
		// Gives the package a signature, as an installed app on a device has.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(der) };
		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(GGPActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	static ecGLSurfaceView glView() {
		return ReflectionHelpers.getStaticField(GGPActivity.class, "mGLView");
	}

	/* runs what is queued on the GL thread so far */
	static void glIdle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// GL events run in queue order, so once this latch counts down every earlier event has
		// run; fails after 5 seconds.
		glView().queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* waits for another thread's work, running the main looper meanwhile */
	static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// Polls every 50 ms, so seconds=5 means up to 100 checks, running the main looper between
		// them.
		for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void assertExits(Runnable run) {
		// System.exit becomes a SecurityException; every other permission check passes, so the
		// test can go on and remove the manager.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			public void checkPermission(Permission perm) {
			}
		});
		try {
			run.run();
			// fail throws an AssertionError, which the catch below does not swallow.
			fail("the process did not exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
	}
}
