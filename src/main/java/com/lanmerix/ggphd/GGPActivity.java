/*
 * Hosts a native game engine: it loads the native library, collects device, package and version
 * details in onCreate and hands paths to native code, then shows either the GL surface or a small
 * exit-only layout. Back-key, mouse-wheel and lifecycle pause/resume calls are queued onto the GL
 * thread with queueEvent before reaching native code. Static fields and static methods let helper
 * classes reach this activity without an instance, so they hold usable values only after onCreate
 * has run. Server-granted items go from GetDataFromServer to ShowGetDataSuccess, which compares a
 * persisted count so the same grant is not applied twice.
 */
package com.lanmerix.ggphd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanmerix.lib.MessageCode;
import com.lanmerix.lib.ecCustomerService;
import com.lanmerix.saxXML.adamosunFixIAP;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class GGPActivity extends Activity{
	
	private static final String TAG = "LANMERIX";
    /**
     * Static so that static methods such as ResPurchase can queue work on the GL thread; it stays
     * null until onCreate creates it.
     */
    private static ecGLSurfaceView mGLView;
    public  static Activity Main_Activity;
    public  static int      GetVersion;
    public static  String    GET_TYPE;
    public static  String    PACKAGE_NAME;
    public static  String    ANDROID_ID;
    public static  String    SetVersionName;
    public static  String    SERIAL_NUM;
    public static  String    SET_ORDER_ID;
    private static ecMusic   backgroundMusicPlayer;
    private static ecSound   soundPlayer;
    public static  Context  Main_context;
    public static  String   openUrl; 
    
    /**
     * ShowGetDataSuccess reads these three values, and ecApk.ShowSuccessToast persists
     * getNum_Count as the count already applied.
     */
    public static  int      getSlot_Unlock;
    public static  int      getNum_Add;
    public static  int      getNum_Count;  
    static ecService      mService;
    static ecApk          apkinfo;
	static ecUploadOrder  mUploadOrder;
    
    /**
     * Runs work that static methods post by code: 0 copies device info, 1 shows the success toast
     * and saves the applied count, and 2 and 3 upload the current Purchase_Index and SET_ORDER_ID
     * tagged ALIPAY or ALIPAY-S; any other code is ignored.
     */
    public static Handler app_Handle=new Handler(){			
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					apkinfo.CopyDeviceInfo();
					System.out.println("app_Handle CopyDeviceInfo");
				break;
				case 1:
					apkinfo.ShowSuccessToast();
					System.out.println("app_Handle CopyDeviceInfo");
				break;
				case 2:
					ecUploadOrder.UploadOrder(Purchase_Index, SET_ORDER_ID, "ALIPAY");
				break;
				case 3:
					ecUploadOrder.UploadOrder(Purchase_Index, SET_ORDER_ID, "ALIPAY-S");
				break;
				}
			}
	};
    
	/**
	 * -1 means no item is selected; InAppPurchase sets it, and the confirm dialog, ResPurchase and
	 * order uploads read it.
	 */
	static  int Purchase_Index = -1;
	/**
	 * Set to "Yes" when the signing-certificate check in onCreate fails, and reported in the
	 * copied device info and uploads.
	 */
	public  static String isChange="No";
	public  static  String ScreenDetail = "";
	public  static  String isRedirect = "No";
	/* 载入本地库 lanmerix */
    static  {
        // Runs when the class loads, before any native method below can be called; if the library
        // is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("lanmerix");
    }

    /*
     * 获取signature
     */
    public native String SignString();
    
    public native String APPIDFromJNI();
	public native String APPKEYFromJNI();
	
    public native String IAPaFromJNI();
	public native String IAPbFromJNI();
	public native String IAPcFromJNI();
	public native String IAPdFromJNI();
	public native String IAPeFromJNI();
		
	/*
     * 底层C++的Native实时函数调用
     */
    static native void nativeSetPaths(Context clazz, AssetManager assetManager, String apkPaths, String langDir,String VersionName);

    private static native void nativeShowOSError();
	
	private static native void nativeDone();
	
	private static native void nativePause();
	
	static native void nativeResume();
	
	private static native void CallNativeExit();
	
	private static native void PurchaseSuccess(int iap_Index);
	
	private static native void CallNativeError();
	
	private static native void AddMedal(int get_Num_Add);
	
	private static native void SetMacAddress(String mac_str);
	
	private static native void SetDeviceInfo(String ay_source_infor);

	private static native void MouseScrollWheel(float scroll_io);
    
    public static native void   FixIAP(int get_Unlock,int get_Num_Add,int get_Num_Count);
    
    /**
     * The helpers are created first because setPackageName needs apkinfo for the version name, the
     * signature check needs it too, and later messages go through mService.
     */
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            apkinfo = new ecApk(this);
            mUploadOrder = new ecUploadOrder(this);
            mService = new ecService(this);
        	Main_Activity = this;        	
        	GetVersion = android.os.Build.VERSION.SDK_INT;
        	System.out.println("Device OS_Version:"+GetVersion);
        	// Below Ice Cream Sandwich the orientation is fixed to landscape in code.
        	if(GetVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
        	}
        	
            ANDROID_ID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            ecCustomerService.ANDROID_ID = ANDROID_ID;
            // The Android ID, not a hardware address, is what gets passed to native SetMacAddress.
            SetMacAddress(ANDROID_ID);
                        
            GET_TYPE = android.os.Build.MODEL.trim();
                        
        	PACKAGE_NAME = getApplication().getPackageName();
        	ecCustomerService.PACKAGE_NAME = PACKAGE_NAME;
            // Calls nativeSetPaths, so native code gets its data directory, assets and version
            // before the GL view and renderer are created.
            setPackageName(PACKAGE_NAME);
            
            SERIAL_NUM = android.os.Build.SERIAL;
           
            ecScreenPropty mScreenPropty=new ecScreenPropty(this);
    		int width= mScreenPropty.getScreenWidth();
    		int height= mScreenPropty.getScreenHeight();
    		DisplayMetrics metric = new DisplayMetrics();   
    		getWindowManager().getDefaultDisplay().getMetrics(metric);
    		
    		mDecorView = getWindow().getDecorView();
    		// Whenever the system bars change visibility, they are made translucent and hidden
    		// again after 3000 ms.
    		mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	            public void onSystemUiVisibilityChange(int visibility) {
                    Window window = getWindow();
		            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	
		            new Handler().postDelayed(new Runnable() {
			            public void run() {
				            hideSystemUI();
			            }
		            }, 3000);
	             }
            });
    		
    		backgroundMusicPlayer = new ecMusic(this);
            soundPlayer = new ecSound(this);
            
            Main_context = this;
    		mGLView = new ecGLSurfaceView(this,width,height,0);
    		// With a screen height of 400 px or less, for example 800x400, the fallback layout
    		// with only an exit button is shown; the GL view is created but never attached.
    		if(height <= 400){
            	setContentView(R.layout.activity_devicennable);
	            Button m_button_exit_yes = findViewById(R.id.button3);
	            m_button_exit_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					GGPActivity.JavaExit();
				}
	           });
    		}else{
    			setContentView(mGLView);
    		}
           
    		// For example, a 1920 by 1080 screen gives "1920x1080", which goes into the copied
    		// device info.
    		ScreenDetail = width+"x"+height;
    		String SignInfo = apkinfo.getSignInfo();
    		// getSignInfo gives the decimal serial number of the signing certificate; if the
    		// native SignString is not found inside it, the app is marked as changed and native
    		// code is told.
    		if(SignInfo.indexOf(SignString()) == -1){
    			isChange = "Yes";
    			CallNativeError();
    		}
    		SharedPreferences screenstate = getPreferences(MODE_PRIVATE);
    		// Restores the last applied grant count so that a restart does not apply the same
    		// server grant again.
    		read_count = screenstate.getInt("num_count",0);
    }

    /*隐藏状态栏*/
	View mDecorView;  //定义view用来获取状态栏
 
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI() {
		// The immersive-sticky flags exist only from KitKat on, so older systems keep their bars.
		if(GetVersion >= Build.VERSION_CODES.KITKAT) {
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	
		}
	}

	private void showSystemUI() {
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returning, for example after a dialog closes, hides the system bars again on
		// KitKat and later.
		if(GetVersion >= Build.VERSION_CODES.KITKAT) {
			if (hasFocus) {
				hideSystemUI();
			}	
		}
	}

	/* 返回键交给底层处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; native code decides on the GL thread whether to exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGLView != null) {
				mGLView.queueEvent(new Runnable(){
					public void run() {
						CallNativeExit();
					}
				});
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 鼠标滚轮 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only pointer-class sources are handled; a scroll passes its vertical axis value to
		// native code on the GL thread.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL: {
				final float event_scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
				mGLView.queueEvent(new Runnable(){
					public void run() {
						MouseScrollWheel(event_scroll);
					}
				});
				return true;
			}
			}
		}
		return super.onGenericMotionEvent(event);
	}
 
    /**
     * Posts code 1005 to ecService and starts a background thread that runs the XML request for
     * this device's Android ID.
     */
    public static void GetDataFromServer(){
    	Message msg = new Message();
    	msg.what = 1005;
    	msg.obj  = 1005;
    	mService.sendMessage(msg);
  		
    	new Thread(AdamoSun_FixIAP).start();
  		
    }
    
    static Runnable AdamoSun_FixIAP = new Runnable(){
		public void run(){
			adamosunFixIAP fixIAP =new adamosunFixIAP();
			fixIAP.testSaxXml(GGPActivity.ANDROID_ID);
		}
    };
	
	public static  int  read_count  = 0;
    public static  int  Add_IAP_Success = 0;
    public static  int  copy_DeviceInfo = 0;
    /**
     * A grant is applied only when read_count < getNum_Count; for example, with read_count 0 and
     * getNum_Count 1, getNum_Add medals are added, then code 1 saves 1, so a repeat call takes the
     * else branch. These native calls run on the calling thread.
     */
    public static  void ShowGetDataSuccess(){
    	System.out.println("GetDataSuccess: 'getNum_Add: "+getNum_Add+", getSlot_Unlock: "+getSlot_Unlock+", getNum_Count:"+getNum_Count);
    	if(read_count < getNum_Count){
    		AddMedal(getNum_Add);
    		
    		// Slot values 1, 2 and 3 unlock items 4, 4–5 and 4–6; any other value unlocks none.
    		if(getSlot_Unlock == 1){
    			PurchaseSuccess(4);
    		}else if(getSlot_Unlock == 2){
    			PurchaseSuccess(4);
    			PurchaseSuccess(5);
    		}else if(getSlot_Unlock == 3){
    			PurchaseSuccess(4);
    			PurchaseSuccess(5);
    			PurchaseSuccess(6);
    		}
    		
    		Message msg = new Message();
        	msg.what = 1;
        	msg.obj  = 1;
        	app_Handle.sendMessage(msg);
        	
        	Message msg1 = new Message();
        	msg1.what = 1004;
        	msg1.obj  = "添加成功";
        	mService.sendMessage(msg1);	    		
        	
    		mService.HideProgressDialog();
    		
    	}else{
    		Message msg = new Message();
    		msg.what = 1003;
    		msg.obj  = "已经添加过，无需再次点击";
    		mService.sendMessage(msg);
    		mService.HideProgressDialog();
    	}
    }
    
    /**
     * Copying is done through app_Handle, so the clipboard work runs on the handler's thread and
     * not on the caller's.
     */
    public  static void ShowDeviceInfo(){
    	Message msg = new Message();
    	msg.what = 0;
    	msg.obj  = 0;
    	app_Handle.sendMessage(msg);
       	
    }
    
    public  static void DeviceNotMatch(){
    	Message msg = new Message();
    	msg.what = 1002;
    	msg.obj  = "设备不匹配";
    	mService.sendMessage(msg);
    	mService.HideProgressDialog();
    }
    
    /* 平台提示框 */
	 public void complain(String Title, String message) {
	    	// The dialog cannot be cancelled, so only OK closes it.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(message);
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        builder.setTitle(Title);
	        builder.setCancelable(false);
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	          public void onClick(DialogInterface dialog, int which){
	       	       dialog.dismiss();
	          }
	        });
	        builder.create().show();
		}
    
    /*支付宝未安装*/
	protected void AlipayInstallDialog(){
	    // Confirm opens the Alipay download page with a VIEW intent, and cancel only closes the
	    // dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(Main_context);
        builder.setMessage("尚未安装支付宝App，请前往支付宝官网下载");
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
      	   public void onClick(DialogInterface dialog, int which) {
                    
        	 		Intent intent = new Intent();
          			intent.setAction("android.intent.action.VIEW");
          			Uri content_url = Uri.parse("https://d.alipay.com");
          			intent.setData(content_url);
          			Main_context.startActivity(intent);
      	       }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
      	         public void onClick(DialogInterface dialog,int which){           
               }
        });
        builder.create().show();
	       
	}
    
    public void PurchaseConfirmDialog(final int index){
    	// index selects a row of GGP_Items, where column 0 is the item name and column 1 the price
    	// shown.
    	String price = ecService.GGP_Items[index][1];
		String item = ecService.GGP_Items[index][0];
    	AlertDialog.Builder builder = new AlertDialog.Builder(Main_context);
        builder.setMessage("确定要花费"+price+"购买"+item+"吗？");
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
      	   public void onClick(DialogInterface dialog, int which) {
                    	 
           	       // The check uses Purchase_Index, not index: only 7 to 13 start an Alipay
           	       // purchase, and confirming any other value does nothing.
           	       if(Purchase_Index < 0 || Purchase_Index > 6){
                	   if(Purchase_Index >= 7 && Purchase_Index <= 13){
                		   ecService.alipay_iap(Purchase_Index);
                	   }
                   }
                   
      	       }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
      	         public void onClick(DialogInterface dialog,int which){
                    
               }
        });
        builder.create().show();
	       
	}
    
    protected void onStart() {
    	super.onStart();
    }
    
    protected void onPause() {
    	// Native pause is queued before super.onPause; music is paused only when the GL view
    	// exists.
    	if (mGLView != null) {
            mGLView.queueEvent(new Runnable(){
                public void run() {
                    
                    nativePause();

                }
            });
            pauseBackgroundMusic();
        }
    	super.onPause();
    }
    
    protected void onResume() {
        super.onResume();
        if (mGLView != null) {
            mGLView.queueEvent(new Runnable(){
                public void run() {
                    nativeResume();
                }
            });
            resumeBackgroundMusic();
        }
    }
    
    protected void onStop() {
    	super.onStop();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	// Ends the process, so the static fields never carry over to a new activity instance.
    	System.exit(0);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
           
        }

    }
    
    /**
     * Reports the purchase stored in Purchase_Index on the GL thread; mGLView must exist.
     */
    public static void ResPurchase(){
    	mGLView.queueEvent(new Runnable(){
            @Override
            public void run() {
                PurchaseSuccess(Purchase_Index);
            }
        });
    }
    
    /**
     * nativeDone runs on the calling thread, then the process ends at once.
     */
    public static void JavaExit(){
    	nativeDone();
    	System.exit(0);
    }
    
    public static void InAppPurchase(int idx){    	
    	// Negative indexes are ignored, so Purchase_Index keeps its old value.
    	if(idx >= 0){
    		Purchase_Index = idx;	
    		Message msg = new Message();
    		msg.what = MessageCode.PURCHASE_CONFIRM;
    		msg.obj  = idx;
    		mService.sendMessage(msg);
    	}
    }
    
    public static void showWebsite(String message){
    	Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(message);
		intent.setData(content_url);
		// The string is parsed as a URI and opened with a VIEW intent from Main_context.
		Main_context.startActivity(intent);
    }
    
   /*!
     * 背景音乐
     */
    public static void preloadBackgroundMusic(String filePath) {
    	backgroundMusicPlayer.preloadBackgroundMusic(filePath);
    }

    public static void playBackgroundMusic(boolean isLoop) {
    	backgroundMusicPlayer.playBackgroundMusic(isLoop);
    }

    /**
     * isLoop is not used; the player is stopped unconditionally.
     */
    public static void stopBackgroundMusic(boolean isLoop) {
    	backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
    	backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
    	backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static  float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
    	backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    /*!
     * 音效
     */
    public static  int playEffect(String filePath) {
        return soundPlayer.playEffect(filePath, false);
    }

   public static  float getEffectsVolume() {

        return soundPlayer.getEffectsVolume();
    }

   public static void setEffectsVolume(float volume) {
    	soundPlayer.setEffectsVolume(volume);
    }

   /**
    * The preload result is not passed on; the return value is 0 every time.
    */
   public static int preloadEffect(String filePath) {
    	soundPlayer.preloadEffect(filePath);
        return 0;
    }

    public static void unloadEffect(String filePath) {
    	soundPlayer.unloadEffect(filePath);
    }
    
    public static void stopAllEffects() {
    	soundPlayer.stopAllEffects();
    }

    /*!
     * 结束
     */
    public static void end() {
    	// Releases both players; music and effect calls after this go to players that have ended.
    	backgroundMusicPlayer.end();
    	soundPlayer.end();
    }
    
    public String mPackageName;
    /**
     * Set mPackageName and pass the data dir, the language dir and the version name to native code
     */
    protected void setPackageName(final String pPackageName) {
        this.mPackageName = pPackageName;
        final PackageManager packageManager = this.getApplication().getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pPackageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package stops startup here with a RuntimeException, so nativeSetPaths is
            // never reached.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String FilePath = applicationInfo.dataDir;
        
        String country = this.getResources().getConfiguration().locale.getCountry();
        // Every branch chooses zh_CN.lproj, so the device country does not change the language
        // directory.
        if (country.equals("CN")) {
	        LangDir = "zh_CN.lproj";
        } else if (country.equals("TW")) {
        	LangDir = "zh_CN.lproj";
        } else  {
	        LangDir = "zh_CN.lproj";
        }
        // Stored as "V" plus the version name, for example "V1.2", and reused in the copied device
        // info.
        SetVersionName = apkinfo.getVersionName();
        AssetManager mgr = getResources().getAssets();
        nativeSetPaths(this, mgr,FilePath, LangDir, SetVersionName);
    }
    
    String LangDir = "" ;
    
}
