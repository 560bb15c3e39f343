/*
 * Tests restoring purchases from server records: GetDataFromServer shows a progress dialog and
 * fetches the records for the launched device over HTTP, and the engine then receives AddMedal and
 * PurchaseSuccess calls and the user an alert with the outcome. A local FixService serves a
 * temporary copy of the record file, reached through the http proxy properties, so tests can edit
 * the records between restores. ShowDeviceInfo is checked for the clipboard text and upload it
 * produces.
 */
package com.lanmerix.ggphd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.lanmerix.lib.ecCustomerService;
import com.sun.net.httpserver.HttpServer;

import fixservice.FixService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* GGPActivity.GetDataFromServer() and ShowDeviceInfo(), as the engine calls them, against the fix service stand-in */
public class RestoreTest extends ecGameTest {
	private File records;
	private HttpServer server;
	/**
	 * Starts released, so requests made outside restore are answered at once; restore replaces it
	 * with a closed latch.
	 */
	private volatile CountDownLatch answer = new CountDownLatch(0);

	@Before
	public void startFixService() throws Exception {
		records = File.createTempFile("fixiap", ".xml");
		// Working on a copy leaves the stub file unchanged when a test edits the records.
		Files.copy(new File("stubs/fixiap_ggp.xml").toPath(), records.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Port 0 lets the system pick a free port.
		server = FixService.create(0, records);
		/* as on a device, the service answers after the progress dialog shows */
		server.setExecutor(request -> new Thread(() -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			request.run();
		}).start());
		server.start();
		// Plain HTTP requests go to the proxy, this server, whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@After
	public void stopFixService() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		records.delete();
	}

	/* starts a restore; returns the progress dialog */
	Dialog restore() {
		answer = new CountDownLatch(1);
		GGPActivity.GetDataFromServer();
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		answer.countDown();
		return progress;
	}

	void waitForAlert(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10);
	}

	@Test
	public void restoreGrantsMedalsAndSlot() throws Exception {
		launch(DEVICE);
		Dialog progress = restore();
		waitForAlert("添加成功");
		assertTrue(printed().contains("AddMedal(300)\nPurchaseSuccess(4)\n"));
		assertFalse(printed().contains("PurchaseSuccess(5)"));
		assertEquals("数据获取成功", ShadowToast.getTextOfLatestToast());
		// The saved count equals the record's Num_Count of 1; a restore with an unchanged count
		// then reports already added and grants nothing.
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("num_count", 0));
		assertEquals(1, GGPActivity.read_count);
		assertTrue(GGPActivity.openUrl.endsWith("&order=fix_iap&payway=fix_iap-S"));
		assertFalse(progress.isShowing());

		restore();
		waitForAlert("已经添加过，无需再次点击");
		assertEquals(1, printed().split("AddMedal").length - 1);

		// Raising Num_Count to 2 in the file makes the record count as new, so it is granted a
		// second time.
		Files.write(records.toPath(), new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8)
				.replace("<Num_Count>1<", "<Num_Count>2<").getBytes(StandardCharsets.UTF_8));
		restore();
		waitForAlert("添加成功");
		assertEquals(2, printed().split("AddMedal\\(300\\)").length - 1);
		assertEquals(2, GGPActivity.read_count);
	}

	@Test
	public void restoreUnlocksThreeSlots() throws Exception {
		launch("5a1e00000000a003");
		restore();
		waitForAlert("添加成功");
		// Device ...a003's record gives 2500 medals and unlocks slots 4, 5 and 6.
		assertTrue(printed().contains("AddMedal(2500)\nPurchaseSuccess(4)\nPurchaseSuccess(5)\nPurchaseSuccess(6)\n"));
	}

	@Test
	public void unknownDeviceAndServiceDown() throws Exception {
		launch("5a1e00000000beef");
		restore();
		// An id without a record gets the mismatch alert.
		waitForAlert("设备不匹配");

		// The socket closes before the request, so that port refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		Dialog progress = restore();
		waitFor(() -> !progress.isShowing(), 15);
		// The latest alert is still the progress dialog, so a failed fetch shows no result alert
		// and grants nothing.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(printed().contains("AddMedal"));
	}

	@Test
	public void copyDeviceInfo() throws Exception {
		launch(DEVICE);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String device = "$DeviceID:" + DEVICE + "$Modify:Yes$APKVersion:V1.0$Model:" + Build.MODEL + "$OSVersion:" + Build.VERSION.SDK_INT
				+ "$Package:com.lanmerix.ggphd";
		GGPActivity.ShowDeviceInfo();
		idle();
		// GGPActivity's variant reports PayTool ALIPAY and uploads the same fields with payway
		// COPY.
		assertEquals(device + "$PayTool:ALIPAY$Screen:320x470", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(GGPActivity.openUrl.endsWith("&order=Modify:Yes;PayTool:ALIPAY;Screen:320x470&payway=COPY"));

		// The ecCustomerService variant reports CMCC-ALIPAY and shows the device id in an alert.
		ecCustomerService.ShowDeviceInfo();
		idle();
		assertEquals(device + "$PayTool:CMCC-ALIPAY$Screen:320x470", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(DEVICE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
