/*
 * Keeps the current Activity and answers login, pay and enter requests, reporting the outcome to
 * native code through the native callbacks. With no Activity set, each request fires its callback
 * with -1 and returns -1. Otherwise it returns 0 and fires no callback.
 */
package com.nd.complatform.lib;

import android.app.Activity;

public class NDCommplatformLib {

	public static native void onLogin(int aResult);
	public static native void onPay(String OrderSerial, String Product, int aResult);
	public static native void onEnter(int aResult);
	
	/**
	 * Set only by setCurrentActivity, and null until then, which login, pay and enter treat as
	 * failure.
	 */
	private static Activity sContext = null;
	
	public static void setCurrentActivity(Activity aActivity) {
		sContext = aActivity;
	}
	
	public static boolean isLogined() {
		if (sContext == null) {
		}
		return false;
	}
	
	public static int login() {
		if (sContext == null) {
			onLogin(-1);
			return -1;
		}
		return 0;
	}
	
	public static int pay(String	aOrderSerial, 
			String	aProduct, 
			String	aProductName, 
			float	aProductPrice, 
			float	aProductOrignalPrice, 
			int		aCount, 
			String	aPayDescription) {
		if (sContext == null) {
			onPay(aOrderSerial, aProduct, -1);
			return -1;
		}
		return 0;
	}
	
	public static int enter(int aDirection) {
		if (sContext == null) {
			onEnter(-1);
			return -1;
		}
		return 0;
	}
}
