/*
 * Reports a purchase to a web server by building a query URL from device, OS, time, product, app
 * and order details and loading it in a short-lived WebView. UploadOrder reads static fields of
 * GGPActivity (ANDROID_ID, GetVersion, PACKAGE_NAME, SetVersionName, Main_context), so these must
 * be set before it is called. It also stores the built URL in GGPActivity.openUrl. Two helpers
 * turn the SDK level and purchase index into labels, and fall back to the plain number.
 */
package com.lanmerix.ggphd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ecUploadOrder{

private Activity mContext;
	
	public ecUploadOrder(Activity context) {
		mContext = context;
		System.out.println(mContext);
    }
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void UploadOrder(int Purchase_id,String ORDER_ID,String PayWay) 
	{	
		System.out.println("app_Handle UploadOrder");
		String getTime,SerialNumber,model;
		// The pattern gives year/month/day-hour:minute:second with a 24-hour clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss",Locale.CHINESE);//設定日期格式
		getTime = df.format(new Date());// new Date()為獲取當前系統時間
		model = android.os.Build.MODEL.trim();
		// The value stays the literal text "null" when GetVersion is below GINGERBREAD, because
		// Build.SERIAL is not read then.
		SerialNumber="null";
		if(GGPActivity.GetVersion >= Build.VERSION_CODES.GINGERBREAD)
		{
			SerialNumber = android.os.Build.SERIAL;
		}
		String webserver="http://www.orders.example";
		GGPActivity.openUrl = webserver
				+"/Begin/?device="+GGPActivity.ANDROID_ID+
				"&os="+GetOSVersion(GGPActivity.GetVersion)+
				"&time="+getTime+
				"&purchase="+GetPurchaseID(Purchase_id)+
				"&type="+model+
				"&app="+GGPActivity.PACKAGE_NAME+":"+GGPActivity.SetVersionName+
				"&SNum="+SerialNumber+
				"&order="+ORDER_ID+
				"&payway="+PayWay;
		// Android requires a WebView to be created and used on the UI thread, so this method must
		// be called from that thread.
		WebView webView = new WebView(GGPActivity.Main_context);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// The view is destroyed once the page finishes loading, and the page content is
				// never read.
				view.destroy();
			}
		});
		webView.loadUrl(GGPActivity.openUrl);
		System.out.println("Open WebView:"+GGPActivity.openUrl);

	}
	
	private static String GetOSVersion(int sdk_int)
	{
		// GINGERBREAD itself has no case, so level 9 falls to default and returns "9". Likewise 23
		// returns "23", while 21 returns "Android_5.0".
		switch(sdk_int){
			case Build.VERSION_CODES.FROYO : return "Android_2.2";
			case Build.VERSION_CODES.GINGERBREAD_MR1 : return "Android_2.3";
			case Build.VERSION_CODES.HONEYCOMB : return "Android_3.0";
			case Build.VERSION_CODES.HONEYCOMB_MR1 : return "Android_3.1";
			case Build.VERSION_CODES.HONEYCOMB_MR2 : return "Android_3.2";
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH : return "Android_4.0";
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 : return "Android_4.0.3";
			case Build.VERSION_CODES.JELLY_BEAN : return "Android_4.1";
			case Build.VERSION_CODES.JELLY_BEAN_MR1 : return "Android_4.2";
			case Build.VERSION_CODES.JELLY_BEAN_MR2 : return "Android_4.3";
			case Build.VERSION_CODES.KITKAT : return "Android_4.4";
			case Build.VERSION_CODES.KITKAT_WATCH : return "Android_L";
			case Build.VERSION_CODES.LOLLIPOP : return "Android_5.0";
			default : return sdk_int+"";
			}
	}
	
	private static String GetPurchaseID(int Purchase_Index)
	{
		// Indices 4–6 and 11–13 give the same SLOT labels, and an unmapped index such as 14
		// returns "14".
		switch(Purchase_Index){
			case 0 : return "Medal_50";
			case 1 : return "Medal_600";
			case 2 : return "Medal_1800";
			case 3 : return "Medal_3000";
			case 7 : return "Medal_300";
			case 8 : return "Medal_800";
			case 9 : return "Medal_2500";
			case 10 : return "Medal_5500";
			case 4 : return "SLOT_1";
			case 5 : return "SLOT_2";
			case 6 : return "SLOT_3";
			case 11 : return "SLOT_1";
			case 12 : return "SLOT_2";
			case 13 : return "SLOT_3";
			default : return Purchase_Index+"";
			}
	}

}
