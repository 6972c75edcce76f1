/*
 * Keeps the current Activity, runs a startup step that reports a login to native code between
 * showing and hiding a loading dialog, and drives version checks through UpdateManager. Native
 * code is reached through the native onLogin, onPay, onExit and updataHead methods. All state is
 * static and shared: setCurrentActivity must run before the version check, dialog and toast
 * helpers can work, and destory clears it again. UI work is posted to mUiHandler or run via
 * runOnUiThread, while init runs on its own short-lived Looper thread. It also offers DES
 * encryption of strings and a path builder under external storage.
 */
package com.nd.complatform.mng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.drararia.jhx2.DESPlus;
import org.drararia.jhx2.UpdateManager;

public class ND91Mgr {
	
	public static final String sProduct_product01 = "100010-20110721-134646328-17";
			
	private static final int sAppId = 0;
	private static final String sAppKey = "YOUR_APP_KEY";
	private static final int channelId = 1;
	private static final int platId = 1;
	/**
	 * Bound to the Looper of whichever thread first initializes this class, so every post to it in
	 * this class runs on that thread.
	 */
	public static Handler mUiHandler = new Handler();
	private static Activity sContext = null;
	private static ProgressDialog sProgressDialog;
	private static String myuin;
	private static int myid;
	public static Runnable myRunnable,myRunnable1,myRunnable2;
	public static HandlerThread mSDKSetupThread;
	
	private static int loadingState = 0;
	// 硬下载地址
	private static String apkUrl = "";
	private static boolean flag = false;
    
	// 更新Manager
	private static UpdateManager mUpdateManager  ; 
	
	/**
	 * Kept apart from sProgressDialog: this one backs the loading dialog around init, while the
	 * other is the wait dialog that login hides.
	 */
	private static ProgressDialog progressDialog;  

	public static void setCurrentActivity(Activity aActivity) {
		sContext = aActivity;
	}
	
	private static native void onLogin(String uin, String sessionId, String nickName, int nLoginState, int nCpId);	
	public static native void onPay(String OrderSerial, String Product, int aResult);
	private static native void onExit();	
	private static native void updataHead(int id,String localPath,int state);  
	
	// 初始化
	public static final void initSDK() {
					// 在UI线程上启动一个带Looper的新线程执行init
					myRunnable = new Runnable(){
							public void run(){
								new Thread(new Runnable() { 
									public void run() {
										// Required before any Handler is made on this worker
										// thread, including the one created right after init
										// returns.
										Looper.prepare();
										init();
										// 处理完已投递的消息后退出Looper,线程随之结束
										new Handler().post(new Runnable() { public void run() { Looper.myLooper().quit(); } });
										// Blocks until the posted quit runs, which comes after
										// anything init queued on this thread.
										Looper.loop();
									} 
							    }).start(); 
							}
					};
					// Returns at once, and init runs later on the worker thread started from
					// mUiHandler's thread.
					mUiHandler.post(myRunnable);
	}
	
	//进行初始化操作
	public static final void init(){
		
		myRunnable1 = new  Runnable(){
			public void run(){
				showLoading();
			}
		};
		// Posted rather than called directly, because init runs on the worker thread and the
		// dialog has to be built on mUiHandler's thread.
		mUiHandler.post(myRunnable1);
		// Called straight from the worker thread with constant arguments, so native code may see
		// the login before the dialog is on screen.
		onLogin("1", "1", "1", 1, 1);
		
		myRunnable2 = new  Runnable(){
			public void run(){
				hideLoading();
			}
		};
		// Queued after showLoading on the same Handler, so the dialog is shown before it is
		// cancelled.
		mUiHandler.post(myRunnable2);
	}

	
	// 反初始化
	public static final void destory() {
		// With an Activity set, cancels the wait dialog and drops the Activity, so the
		// sContext-guarded methods do nothing afterwards. The loading dialog in progressDialog is
		// left as it is.
		if (sContext != null) {
			if (sProgressDialog != null) {
				sProgressDialog.cancel();
				sProgressDialog = null;
			}
			sContext = null;
		}
	}
	
	//检查更新
	private static boolean verState = false;
	/**
	 * Switches to the Activity's UI thread because UpdateManager is built there. With no Activity
	 * it does nothing.
	 */
	public static final void checkUpdate() {
		if (sContext != null) {
			sContext.runOnUiThread(new Runnable() {
				public void run() {
					runCheckUpdate();
				}
			});
		}
	}
	
	//执行检查更新
	private static final void runCheckUpdate() {
		// 这里来检测版本是否需要更新
		// 参数中的booleam值表示是强制更新还是非强制更新
		mUpdateManager = new UpdateManager(sContext, apkUrl, verState);
		// The manager received apkUrl and verState by value at construction, so a later
		// updateVersion only takes effect through a new checkUpdate.
		mUpdateManager.checkUpdateInfo();
	}
	
	/**
	 * Starts an update only when code is strictly greater than the installed versionCode, and
	 * state 1 marks it as forced. Example: code 12 against installed 11 with state 1 sets verState
	 * true and calls checkUpdate, while code 11 does nothing.
	 */
	public static final void updateVersion(int code,int state,String url,String pName){
		boolean hasNewVer = false;
		try
		{
			//获取PackageInfo的时候需要传入一个GET_CONFIGURATIONS
			System.out.println("code:"+code);
			System.out.println("state:"+state);
			System.out.println("url:"+url);
			System.out.println("pName:"+pName);
			// A NameNotFoundException here is caught below and ends the check without starting an
			// update.
			PackageInfo pinfo = sContext.getPackageManager().getPackageInfo
	                (sContext.getPackageName(),
	                 PackageManager.GET_CONFIGURATIONS);
			
			int verCode = pinfo.versionCode;
			hasNewVer = code > verCode;
			
			if(hasNewVer) {
				if(state == 1){
					verState = true;
				} else {
					verState = false;
				}
				
				// url is used as a prefix with no separator added, so it must end with "/". For
				// example, url "base/" and pName "a.apk" give "base/1/1/a.apk" from platId 1 and
				// channelId 1.
				apkUrl = url + platId + "/" + channelId + "/" + pName;
				checkUpdate();
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			    
		}
	}
	
	/**
	 * Only hides the wait dialog, and only when an Activity is set.
	 */
	public static final void login() {
		if (sContext != null) {
			hideProgressDialog();
		}
	}

	public static final void ndlogin() {
		if (sContext == null){
		} else {
		}
	}
	
	public static final void enter(){
		if(sContext == null) {
		} else {}
	}

	public static final void enterUserSpace() {
		if(sContext == null) {} else {}
	}
	
	public static final void enterUserFeedback(){
		if(sContext == null) {} else {}
	}

	private static final void runEnter(Context context) {
	}
		
	public static int pay(String productId, String productName, float productPrice, float productOrginalPrice, int buyNum, String description) {
		return 0;
	}

	public static final void buyProduct(
			final Context context, 
			final String productId,
			final int buyNum, 
			final String desc) {
		if (sContext == null) {
		} else {}
	}
	
	public static final void useProduct(
			final Context context, 
			final String productId,
			final int buyNum) {
		if (sContext == null) {
		} else {}
	}
	
	private static final void runUseProduct(
			final Context context, 
			final String productId,
			final int buyNum) {
	}

	public static final void getProducts(final Context context) {
		if (sContext == null) {
		} else {}
	}
	
	public static final void runGetProducts(final Context context){
	}
	
	private static final void handleLoginSuccess() {
		toast("登录成功");	
	}
	
	private static final void handleBuySuccess(
			final String orderSerial, 
			final String productId,
			final int buyNum) {
		toast("购买成功，订单号：" + orderSerial);		
		
	}

	private static final void handleOrderSubmit(
			final String productId,
			final int buyNum) {
		toast("订单已经提交");		
	}
	
	private static final void handleUserRecharge(
			final String productId,
			final int buyNum) {
		toast("用户离开充值界面");			
	}
	
	private static final void handleUseSuccess(
			final String productId,
			final int buyNum) {
		toast("使用" + buyNum + "个商品" + productId);			
	}

	/**
	 * Drops the message when no Activity is set, and must run on a thread with a Looper, as Toast
	 * requires.
	 */
	private static final void toast(final String msg) {
		if (sContext != null) {
				Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();	
		}
	}
	private static final void log(final String msg) {
		Log.v(ND91Mgr.class.getSimpleName(), msg);
	}
	
	/**
	 * Each call builds a new non-cancelable dialog and overwrites sProgressDialog, so only the
	 * latest one can be hidden or cancelled.
	 */
	private static final void showProgressDialog() {
		if (sContext != null) {
			sProgressDialog = new ProgressDialog(sContext);
			sProgressDialog.setMessage("请稍候...");
			sProgressDialog.setIndeterminate(true);
			sProgressDialog.setCancelable(false);	
			sProgressDialog.show();
		
		}
	}

	private static final void hideProgressDialog() {	
		if (sProgressDialog != null) {
			// hide keeps the dialog in sProgressDialog so it can be shown again, and destory is
			// what cancels and clears it.
			sProgressDialog.hide();
		}
	}
	
	protected static void showLoading() {
		// Needs sContext to be set, and creates a new dialog each time, storing it for
		// hideLoading.
		progressDialog = new ProgressDialog(sContext);  
		progressDialog.setMessage("检查更新...");  
		progressDialog.setIndeterminate(true);  
        progressDialog.setCancelable(false);  
        progressDialog.show();  
	}

	protected static void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
	
	//getPlayerHead
	//uin 用户识别号   type 类型
	public static final void getPlayerHead(final int id,final String uin,final int type) {
		Log.v("getPlayerHead",String.valueOf(id));
	}
	
	private static final void getPlayerHeadByInfo(int id,String checksum,String uin,int type) {
		mUiHandler.post(new Runnable(){
			public void run(){
			}
		});
	}
	
	private static final void getPlayerHeadPath(int id,String uin,int type) {
		mUiHandler.post(new Runnable(){
			public void run(){
			}
		});
	}
	
	
	/**
	 * Returns the DESPlus encryption of str under the fixed key, or the empty string if DESPlus
	 * throws, in which case the exception is only printed.
	 */
	public static final String getDESPlusStr(String str) {
		String returnStr = "";
		try {
			DESPlus des=new DESPlus("key2012pass");//自定义密钥
            returnStr = des.encrypt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return returnStr;
	}
	
	//判断是否存在SDcard  getSDFileTree
	public static final String getSDFileTree(String name) {
		// Returns the bare name when external storage is not mounted or any step throws. Otherwise
		// it creates the jhx2/data folder under the storage root if needed, so root "/sdcard" with
		// name "a.dat" gives "/sdcard/jhx2/data/a.dat".
		String filePath = name;
		try{
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
			File sdDir = null;
			if(sdCardExist) {                               
				sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			}
			if(sdDir != null) {
				System.out.println("getSDFileTree:" + sdDir.toString() + "/jhx2/data/");
	            File file = new File(sdDir.toString() + "/jhx2/data/");
	            if(!file.exists()){
	            	file.mkdirs();
	            }
	            filePath = sdDir.toString() + "/jhx2/data/" + filePath;
			}
		}catch(Exception e){
			System.out.println("getSDFileTree:error");
		}
		return filePath;
	}
}
