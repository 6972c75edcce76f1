/*
 * Registers this activity with the native bridge and the platform manager and starts the SDK; on
 * destroy the manager is torn down before the base class.
 */
package org.drararia.jhx2;

import android.app.Activity;
import android.os.Bundle;

import com.nd.complatform.mng.ND91Mgr;
import com.nd.complatform.nativecall.Native;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Native.getInstance().setCurrent(this);
		ND91Mgr.setCurrentActivity(this);
		ND91Mgr.initSDK();
	}

	@Override
	protected void onDestroy() {
		ND91Mgr.destory();
		super.onDestroy();
	}
}
