/*
 * Checks the purchase flow the engine starts with InAppPurchase: a confirmation dialog built from
 * GGP_Items, the dialog shown when Alipay is not installed, the order upload through openUrl, and
 * the engine's PurchaseSuccess call only for a paid result. Each test launches the activity first;
 * the static helpers confirm a purchase and click dialog buttons, running the main looper after
 * each step.
 */
package com.lanmerix.ggphd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lanmerix.lib.MessageCode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/* GGPActivity.InAppPurchase(index), as the engine calls it */
public class PurchaseTest extends ecGameTest {

	@Before
	public void start() throws Exception {
		launch(DEVICE);
	}

	static AlertDialog confirmPurchase(int index) {
		GGPActivity.InAppPurchase(index);
		idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message quotes price and name from GGP_Items, so the table and the dialog text must
		// stay in step.
		assertEquals("确定要花费" + ecService.GGP_Items[index][1] + "购买" + ecService.GGP_Items[index][0] + "吗？",
				shadowOf(confirm).getMessage().toString());
		return confirm;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(activity.getPackageManager()).installPackage(alipay);
	}

	@Test
	public void alipayPurchase() throws Exception {
		AlertDialog confirm = confirmPurchase(8);
		// Cancelling shows no further dialog and starts nothing.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertSame(confirm, ShadowAlertDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Without Alipay installed, confirming leads to the install dialog, whose OK opens the
		// Alipay site.
		click(confirmPurchase(8), DialogInterface.BUTTON_POSITIVE);
		AlertDialog install = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("尚未安装支付宝App，请前往支付宝官网下载", shadowOf(install).getMessage().toString());
		click(install, DialogInterface.BUTTON_POSITIVE);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://d.alipay.com", site.getDataString());

		installAlipay();
		click(confirmPurchase(8), DialogInterface.BUTTON_POSITIVE);
		// Index 8 uploads as Medal_800 with the order id set by alipay_iap and payway ALIPAY.
		assertTrue(GGPActivity.openUrl, GGPActivity.openUrl.contains("&purchase=Medal_800&"));
		assertTrue(GGPActivity.openUrl.endsWith("&order=" + GGPActivity.SET_ORDER_ID + "&payway=ALIPAY"));
		idle();
		// The upload page loads and its WebView is then destroyed.
		assertTrue(ecLoadedWebView.last.wasDestroyCalled());
		// The default PayTask result is not 9000, so nothing is granted.
		waitFor(() -> printed().contains("Alipay result:"), 5);
		glIdle();
		assertFalse(printed().contains("PurchaseSuccess"));

		// A 9000 result must grant index 12 and upload it as SLOT_2 with payway ALIPAY-S; finally
		// puts back the failing result for other tests.
		ReflectionHelpers.setStaticField(PayTask.class, "result", "resultStatus={9000};memo={};result={}");
		try {
			click(confirmPurchase(12), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> GGPActivity.openUrl.endsWith("&payway=ALIPAY-S"), 5);
			glIdle();
			assertTrue(printed().contains("PurchaseSuccess(12)"));
			assertTrue(GGPActivity.openUrl.contains("&purchase=SLOT_2&"));
		} finally {
			ReflectionHelpers.setStaticField(PayTask.class, "result", "resultStatus={6001};memo={};result={}");
		}
	}

	@Test
	public void otherPurchasesOnlyConfirm() throws Exception {
		// Index 2 confirms but starts no payment or upload, even with Alipay installed.
		installAlipay();
		AlertDialog confirm = confirmPurchase(2);
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertSame(confirm, ShadowAlertDialog.getLatestDialog());
		assertFalse(printed().contains("PayTask.pay"));
		assertFalse(printed().contains("UploadOrder"));
	}

	@Test
	public void negativeIndexDoesNothing() {
		// A negative index shows no dialog.
		GGPActivity.InAppPurchase(-1);
		idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void updateAndNoticeMessages() {
		GGPActivity.mService.sendMessage(Message.obtain(null, MessageCode.SEND_NOTICE, "今晚十点维护"));
		idle();
		assertEquals("今晚十点维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		GGPActivity.mService.sendMessage(Message.obtain(null, MessageCode.SEND_UPDATE, "https://www.example.org/ggp.apk"));
		idle();
		final AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请点击确定下载！", shadowOf(update).getMessage().toString());
		// The update dialog's OK exits and opens the download address.
		assertExits(() -> click(update, DialogInterface.BUTTON_POSITIVE));
		assertEquals("https://www.example.org/ggp.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
