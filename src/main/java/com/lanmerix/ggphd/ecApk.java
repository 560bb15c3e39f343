/*
 * Reads package details for the activity: the signing certificate's serial number, whether another
 * package is installed, and the version name. CopyDeviceInfo builds a "$Key:value" string from
 * GGPActivity's static fields, puts it on the clipboard and uploads a summary, so onCreate must
 * have filled those fields first. ShowSuccessToast saves the applied grant count and reloads it
 * into GGPActivity.read_count.
 */
package com.lanmerix.ggphd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 
 * APK 信息
 *
 */
public class ecApk {
	private Activity mContext;

	public ecApk(Activity pContext) {
		mContext = pContext;
	}

	/**
	 * 获取APK签名证书的序列号
	 * 
	 * @return
	 */
	public String getSignInfo() {
		// Returns null when the package lookup or certificate parsing fails; only the first
		// signature is checked.
		String PackageName = mContext.getApplication().getPackageName();
		PackageInfo packageInfo = null;
		String getapksign = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(PackageName, PackageManager.GET_SIGNATURES);
				Signature sign = packageInfo.signatures[0];
				getapksign = parseSignature(sign.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return getapksign;
	}
	

	public String parseSignature(byte[] signature) {
		String signNumber = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			// The serial number is a BigInteger, so it is returned as a decimal string.
			signNumber = cert.getSerialNumber().toString();
			System.out.println(("signNumber:" + signNumber));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return signNumber;
	}

	/**
	 * 检查指定包是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isInstall(String PackageName,String PackageDesc) {
		// A missing package only logs a stack trace and gives false, and PackageDesc is used only
		// in the log line.
		boolean result = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			result = false;
			System.out.println(PackageDesc+"not installed");
		} else {
			result = true;
			System.out.println(PackageDesc+"is installed");
		}
		return result;
	}
	
	/*获取当前版本号*/
    public String getVersionName() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
			packInfo = packageManager.getPackageInfo(mContext.getApplication().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // For example, versionName "1.2" is returned as "V1.2".
        String Version = "V"+packInfo.versionName;
        System.out.println("Version:"+Version);
        return Version;
    }	
    
    @SuppressLint("NewApi") 
   public void CopyDeviceInfo(){
		
		String  model=android.os.Build.MODEL.trim();
		String  PayTool = "ALIPAY";
		
		
		// Each field is written as "$Name:value", for example "$DeviceID:<id>$Modify:No…", ending
		// with the screen size such as "$Screen:1920x1080".
		String source_infor = "$DeviceID:"+ GGPActivity.ANDROID_ID +
				"$Modify:"+ GGPActivity.isChange+
				"$APKVersion:"+ GGPActivity.SetVersionName+
				"$Model:"+ model+
				"$OSVersion:"+ GGPActivity.GetVersion+
				"$Package:"+ GGPActivity.PACKAGE_NAME+
				"$PayTool:"+ PayTool+
				"$Screen:"+ GGPActivity.ScreenDetail;
		
		// From Honeycomb on, the content clipboard API is used; older systems use the text-only
		// clipboard.
		if(GGPActivity.GetVersion >= Build.VERSION_CODES.HONEYCOMB){											/*复制设备信息*/
			ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);            
      		ClipData cd = ClipData.newPlainText(null, source_infor);
      		clip.setPrimaryClip(cd);
   	 	}else{																		/*复制设备信息*/
   	 		android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);           
      		clip.setText(source_infor); 	

   	 	}
		
		// Upload code 100 with the COPY tag sends a shorter, semicolon-separated summary.
		ecUploadOrder.UploadOrder(100, "Modify:"+GGPActivity.isChange+";PayTool:"+PayTool+";Screen:"+ GGPActivity.ScreenDetail, "COPY"); 
    }
    
    public void ShowSuccessToast()
    {
    	ecUploadOrder.UploadOrder(100, "fix_iap", "fix_iap-S");
    	//将保存数据进入Preferences。
		SharedPreferences screenstate = mContext.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = screenstate.edit();
		// commit writes synchronously, so the value read back on the next line is the one just
		// saved.
		editor.putInt("num_count", GGPActivity.getNum_Count);
		editor.commit();
		// Updating read_count makes the next ShowGetDataSuccess call with the same getNum_Count
		// take its already-added branch.
		GGPActivity.read_count = mContext.getPreferences(Context.MODE_PRIVATE).getInt("num_count",0);
		Toast.makeText(GGPActivity.Main_context, GGPActivity.Main_context.getString(R.string.get_data_success), Toast.LENGTH_SHORT).show();
    }

}
