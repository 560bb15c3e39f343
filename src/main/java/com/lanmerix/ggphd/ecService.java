/*
 * Handles shop messages on the main thread and starts Alipay payments for the items in GGP_Items,
 * passing any other message code on to ecCustomerService. The constructor stores the activity in a
 * static field that alipay_iap reads, so an ecService must exist before a payment starts. A
 * payment runs on its own thread, and only a result containing resultStatus={9000} counts as paid;
 * then GGPActivity.ResPurchase runs and message 3 is sent.
 */
package com.lanmerix.ggphd;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lanmerix.lib.MessageCode;
import com.lanmerix.lib.ecCustomerService;

/**
 * 
 * 商店: 购买确认, 支付宝支付; 其他消息交给ecCustomerService
 *
 */
public class ecService extends ecCustomerService {

	/* {商品, 价格}, 顺序同ecUploadOrder.GetPurchaseID */
	public static final String[][] GGP_Items = {
		{"50枚勋章", "1元"},
		{"600枚勋章", "10元"},
		{"1800枚勋章", "25元"},
		{"3000枚勋章", "30元"},
		{"解锁第一个栏位", "6元"},
		{"解锁第二个栏位", "6元"},
		{"解锁第三个栏位", "6元"},
		{"300枚勋章", "6元"},
		{"800枚勋章", "12元"},
		{"2500枚勋章", "30元"},
		{"5500枚勋章", "60元"},
		{"解锁第一个栏位", "6元"},
		{"解锁第二个栏位", "6元"},
		{"解锁第三个栏位", "6元"},
	};

	private static GGPActivity mActivity;

	public ecService(GGPActivity activity) {
		super(activity);
		mActivity = activity;
	}

	/**
	 * index must lie within GGP_Items; for index 8 the order carries subject 800枚勋章 and total_fee
	 * 12, the price with 元 removed.
	 */
	public static void alipay_iap(int index) {
		if (!GGPActivity.apkinfo.isInstall("com.eg.android.AlipayGphone", "支付宝")) {
			GGPActivity.mService.sendEmptyMessage(MessageCode.ALIPAYINSTALL);
			return;
		}
		// The current time in milliseconds becomes the order number, kept in SET_ORDER_ID for the
		// order upload.
		GGPActivity.SET_ORDER_ID = "" + System.currentTimeMillis();
		GGPActivity.app_Handle.sendEmptyMessage(2);
		final String orderInfo = "partner=\"" + mActivity.APPIDFromJNI() + "\""
				+ "&seller_id=\"" + mActivity.APPKEYFromJNI() + "\""
				+ "&out_trade_no=\"" + GGPActivity.SET_ORDER_ID + "\""
				+ "&subject=\"" + GGP_Items[index][0] + "\""
				+ "&total_fee=\"" + GGP_Items[index][1].replace("元", "") + "\"";
		// PayTask.pay waits until the payment ends, so it runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo, true);
				System.out.println("Alipay result:" + result);
				if (result.contains("resultStatus={9000}")) {
					GGPActivity.ResPurchase();
					GGPActivity.app_Handle.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MessageCode.ALIPAYINSTALL:
			mActivity.AlipayInstallDialog();
			break;
		case MessageCode.PURCHASE_CONFIRM:
			// msg.obj must be an Integer item index for this message.
			mActivity.PurchaseConfirmDialog((Integer) msg.obj);
			break;
		case 1002:
		case 1003:
			complain("Error", msg.obj.toString());
			break;
		case 1004:
			complain("Info", msg.obj.toString());
			break;
		case 1005:
			ShowProgressDialog();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
