/*
 * Singleton that loads the ndcommplatformlib native library when constructed and forwards login,
 * pay and enter to native methods. setCurrent also hands the Activity to NDCommplatformLib, so its
 * requests stop failing with -1.
 */
package com.nd.complatform.nativecall;

import android.app.Activity;

import com.nd.complatform.lib.NDCommplatformLib;

public class Native {

	private static Native sInstance = null;
	private static Activity sContext = null;

	public static Native getInstance() {
		// Creates the instance, and so loads the library, on the first call only.
		if (sInstance == null) {
			sInstance = new Native();
		}
		return sInstance;
	}
	
	public Native() {
		System.loadLibrary("ndcommplatformlib");
	}
	
	public void setCurrent(Activity context) {
		sContext = context;
		NDCommplatformLib.setCurrentActivity(sContext);
	}
	
	public int login() {
		return nativeLogin();
	}
	
	public int pay() {
		return nativePay();
	}

	public int enter(int aDirection){
		return nativeEnter(aDirection);
	}

	private static native int nativeLogin();

	private static native int nativePay();

	private static native int nativeEnter(int aDirection);
}
