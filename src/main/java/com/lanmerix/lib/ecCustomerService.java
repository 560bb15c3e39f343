/*
 * Bridges background work and the UI: a Handler subclass whose static methods, callable from any
 * thread, post coded messages to the one saved instance, and handleMessage turns each code into a
 * dialog, a clipboard copy or a stored count on that handler's thread. A restore starts in
 * GetDataFromServer, which posts the progress dialog and runs AdamoSun_FixIAP on a new thread.
 * ShowGetDataSuccess and DeviceNotMatch then report the outcome and close that dialog. A count
 * kept in activity preferences under num_count, mirrored in read_count, decides whether a restore
 * is granted or was already done.
 */
package com.lanmerix.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.lanmerix.ggphd.GGPActivity;
import com.lanmerix.ggphd.ecUploadOrder;
import com.lanmerix.saxXML.adamosunFixIAP;

public class ecCustomerService extends Handler
{
   /**
    * In-memory copy of the stored num_count value; it is loaded in the constructor and refreshed
    * by updateLocalCount, and compared with getNum_Count to decide whether a restore is new.
    */
   static public int  read_count = 0;
   static public String ANDROID_ID;
   static public String PACKAGE_NAME;
   static public String GET_TYPE;
   static public String SERIAL_NUM;
   /**
    * Values for a restore grant; ShowGetDataSuccess passes the first three to GGPActivity.FixIAP
    * and persists getNum_Count once the grant succeeds.
    */
   static public int getNum_Add;
   static public int getEmblem_Add;
   static public int getSlot_Unlock;
   static public int getNum_Count;
   private Activity mActivity;
   /**
    * Last constructed instance; every static method sends through it, so they throw
    * NullPointerException until the constructor has run.
    */
   private static ecCustomerService mInstance;
   /**
    * Set only by ShowProgressDialog, so HideProgressDialog and the timeout thread depend on that
    * having run first.
    */
   private ProgressDialog dialog;
   
	/**
	 * The no-argument Handler constructor binds to the constructing thread's looper, so messages
	 * are handled there; the dialogs shown in handleMessage need that to be the UI thread.
	 */
	public ecCustomerService(Activity activity)
	{
		mActivity = activity;
		mInstance = this;
		// Restores the persisted count so that a restore granted in an earlier session is not
		// granted again.
		read_count = mActivity.getPreferences(Activity.MODE_PRIVATE).getInt("num_count", 0);
	}
	
   /**
    * Runs on the thread started by GetDataFromServer so the network fetch stays off the handler
    * thread; it reads ANDROID_ID at run time, so that must be set beforehand.
    */
   static Runnable AdamoSun_FixIAP = new Runnable() {
    @Override
    public void run() {
      adamosunFixIAP fixIAP =new adamosunFixIAP();
      fixIAP.testSaxXml(ANDROID_ID);
    }
  };
  
  public void updateLocalCount()
  {
	// Records the restore through the upload helper before the new count is saved.
	ecUploadOrder.UploadOrder(100, "fix_iap", "fix_iap-S"); 
	  
	SharedPreferences screenstate = mActivity.getPreferences(Activity.MODE_PRIVATE);
	SharedPreferences.Editor editor = screenstate.edit();
	editor.putInt("num_count", getNum_Count);
	// commit writes synchronously, so the re-read below sees the new value; e.g. after a server
	// count of 2 is stored, a later ShowGetDataSuccess with count 2 takes the already-handled
	// branch.
	editor.commit();
	read_count = mActivity.getPreferences(Activity.MODE_PRIVATE).getInt("num_count", 0);
  }

	static public void GetDataFromServer()
	{   
		// The dialog must be created on the handler's thread, so it is posted rather than shown
		// here; the fetch thread then starts without waiting for it.
		Message msg = new Message();

		msg.what = MessageCode.SHOW_PROGRESS_DIALOG;
		msg.obj = MessageCode.SHOW_PROGRESS_DIALOG;
		mInstance.sendMessage(msg);
		
		new Thread(AdamoSun_FixIAP).start();
	}
	
	static public void ShowGetDataSuccess()
	{
		// Grants only when the server count exceeds the stored one: stored 0 and server 1 grants,
		// while stored 1 and server 1 reports that it was already handled.
		if(read_count<getNum_Count)
		{
			// The grant is applied directly on the calling thread; only the dialog and the count
			// update go through the handler.
			GGPActivity.FixIAP(getNum_Add,getEmblem_Add,getSlot_Unlock);

			Message msg = new Message();
	        msg.what = MessageCode.RESTORE_SUCCESS;
	        msg.obj = "补单成功";
	        // The count is persisted only when handleMessage processes RESTORE_SUCCESS, so
	        // read_count changes after this message runs, not here.
	        mInstance.sendMessage(msg);  
	        mInstance.HideProgressDialog(); 
		}
		else
		{
			Message msg = new Message();
	        msg.what = MessageCode.RESTORE_ADDED;
	        msg.obj = "已经处理，无需再点击";
	        mInstance.sendMessage(msg);
	        mInstance.HideProgressDialog();
		}
	}
	
	static public  void DeviceNotMatch()
	{
		Message msg = new Message();
        msg.what = MessageCode.RESTORE_NOT_MATCH;
        msg.obj = "设备不匹配";
        mInstance.sendMessage(msg);  
		mInstance.HideProgressDialog();
	}
	
	/**
	 * Posted so that clipboard access and the confirmation dialog run on the handler thread.
	 */
	static public void ShowDeviceInfo()
	{
		Message msg = new Message();
		msg.what = MessageCode.COPY_DEVICE_INFO;
		msg.obj = MessageCode.COPY_DEVICE_INFO;
		mInstance.sendMessage(msg);
	}
	
	protected void ShowProgressDialog()
	{	
		// Indeterminate and not cancelable, so the user cannot close it; it closes through
		// HideProgressDialog or the timeout thread below.
		dialog = ProgressDialog.show(mActivity, "Waiting", "Get information from Server...", true,false);
		
		// Dismiss the dialog after 10 seconds in case the server never answers
		Thread thread = new Thread(){
			public void run()
			{
				try {
					sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		};
		thread.start();
	}
	
	public void HideProgressDialog()
	{
		dialog.dismiss();
	}
	
	/**
	 * Info dialog with one OK button; setCancelable(false) means it closes only through that
	 * button.
	 */
	public void complain(String Title,String message) {  
		 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
		        builder.setMessage(message); 
		        builder.setIcon(android.R.drawable.ic_dialog_info);
		        builder.setTitle(Title); 
		        builder.setCancelable(false); 
		        builder.setPositiveButton("OK",  
		                new DialogInterface.OnClickListener() { 
		                    public void onClick(DialogInterface dialog, int which) { 
		                        dialog.dismiss(); 
		                    } 
		                }); 
     
		    builder.create().show(); 
    	 
	 }
  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void CopyDeviceInfo()
	{
		// Gathers device and app details into one string of $-prefixed Key:value fields for the
		// clipboard.
		String Model = Build.MODEL.trim();
		String CopyString;
		String PayTool = "CMCC-ALIPAY";
		CopyString = "$DeviceID:" + ANDROID_ID + 
				     "$Modify:"+GGPActivity.isChange+
				     "$APKVersion:"+GGPActivity.SetVersionName+
				     "$Model:"+Model+
				     "$OSVersion:"+GGPActivity.GetVersion+
				     "$Package:"+PACKAGE_NAME+
				     "$PayTool:"+PayTool+
				     "$Screen:"+GGPActivity.ScreenDetail;
		
		// ClipData exists from API level 11 (HONEYCOMB); below that the older android.text
		// ClipboardManager is used, with GGPActivity.GetVersion compared as the API level.
		if(GGPActivity.GetVersion>=Build.VERSION_CODES.HONEYCOMB)
		{
		ClipboardManager clip = (ClipboardManager)mActivity.getSystemService(Activity.CLIPBOARD_SERVICE); 
	    ClipData cd = ClipData.newPlainText(null, CopyString);  
	    clip.setPrimaryClip(cd); 
		}
		else
		{
			android.text.ClipboardManager clip = (android.text.ClipboardManager)mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			clip.setText(CopyString);
		}
		// Also sends a shorter semicolon-separated summary to the upload helper, tagged COPY.
		ecUploadOrder.UploadOrder(100,"Modify:"+GGPActivity.isChange+";PayTool:"+PayTool+";Screen:"+GGPActivity.ScreenDetail,"COPY");
	}
	
	 /**
	  * Confirming opens getUrl through ACTION_VIEW and then ends the whole process with
	  * System.exit(0); cancelling only closes the dialog, which cannot be dismissed any other way.
	  */
	 public void showUpdateDialog(final Context context,final String getUrl)   
	 {   
		 				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		 				builder.setIcon(android.R.drawable.ic_dialog_info);
		 				builder.setMessage("发现新版本，请点击确定下载！");   
		 				builder.setTitle("提示");  
		 				builder.setCancelable(false);
		                builder.setPositiveButton("确认",   
		                        new android.content.DialogInterface.OnClickListener() {   
		                            @Override   
		                            public void onClick(DialogInterface dialog,int which) {   
                                         Intent intent = new Intent();   
                                         intent.setAction("android.intent.action.VIEW");   
                                         Uri content_url = Uri.parse(getUrl);   
                                         intent.setData(content_url);
                                         context.startActivity(intent);
		                                        System.exit(0);
		                                       }   
		                               });   
		
		                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		                    @Override  
		                    public void onClick(DialogInterface arg0, int arg1) {   
		                    }   
		                });  
		
		                builder.create().show();   
      
     }
	 /**
	  * Shows log in a non-cancelable dialog whose single button only closes it.
	  */
	 public void NoticeDialog(Context context,String log)
	 {   
		 			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		 			builder.setMessage(log);   
		 			builder.setTitle("提示");   
		 			builder.setCancelable(false);
		                builder.setPositiveButton("确定",   
		                        new android.content.DialogInterface.OnClickListener() {   
		                            @Override   
		                            public void onClick(DialogInterface dialog,int which) {   
		                                }   
		                               });   
		                builder.create().show();   
	 
	 }
	 
	    @Override  
	    public void handleMessage(Message msg) 
	    {  
	    	// Cases that show text call msg.obj.toString(), so those codes need a non-null obj;
	    	// codes not listed, such as PURCHASE_CONFIRM and ALIPAYINSTALL, are ignored.
	    	switch(msg.what)
	    	{
	    	case MessageCode.RESTORE_SUCCESS:
	    		complain("Info",msg.obj.toString());
	    		// Only a successful restore persists the new count, which turns a repeat request
	    		// into RESTORE_ADDED.
	    		updateLocalCount();
	    		break;
	    	case MessageCode.RESTORE_ADDED:
	    		complain("Error",msg.obj.toString());
	    		break;
	    	case MessageCode.RESTORE_NOT_MATCH:
	    		complain("Error",msg.obj.toString());
	    		break;
	    	case MessageCode.COPY_DEVICE_INFO:
	    		CopyDeviceInfo();
	    		// The dialog title states that the information was copied; its message is the
	    		// device ID.
	    		complain("信息已复制到粘贴板",ANDROID_ID);
	    		break;
	    	case MessageCode.SHOW_PROGRESS_DIALOG:
	    		ShowProgressDialog();
	    		break;
	    	case MessageCode.SEND_UPDATE:
	    		// msg.obj holds the download URL.
	    		showUpdateDialog(mActivity,msg.obj.toString());
	    		break;
	    	case MessageCode.SEND_NOTICE:
	    		NoticeDialog(mActivity,msg.obj.toString());
	    		break;
	    	}
	    }  
}
