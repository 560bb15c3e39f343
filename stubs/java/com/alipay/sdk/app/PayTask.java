/*
 * Stand-in for PayTask of Alipay's SDK: Alipay pays through the Alipay app and its servers, a billing
 * service that is not rebuilt here. It answers unpaid, always (resultStatus 6001, the buyer left the payment).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String result = "resultStatus={6001};memo={};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		System.out.println("PayTask.pay(" + orderInfo + ")");
		return result;
	}
}
