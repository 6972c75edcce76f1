/*
 * Robolectric tests for activity start-up, native platform calls with and without a current
 * activity, SD-card paths, head lookup logging and DES string encryption. idleUntilClosed is
 * shared with the update tests, which use it to wait out the start-up loading dialog.
 */
package org.drararia.jhx2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.nd.complatform.lib.NDCommplatformLib;
import com.nd.complatform.mng.ND91Mgr;
import com.nd.complatform.nativecall.Native;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Messages the native library logged under its tag, in order, so tests can check which
	 * callbacks fired.
	 */
	static List<String> nativeLog() {
		return ShadowLog.getLogsForTag("ndcommplatformlib").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Idles the main looper until the latest dialog has been shown and closed again, and returns it. */
	static Dialog idleUntilClosed() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, so work finishing on other threads gets
		// its posted runnables run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && !dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(10);
		}
		// On timeout the latest dialog is returned as is, possibly still showing or null, so the
		// caller's assertions fail.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsLoadingLogsInAndDestroyClearsActivity() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ProgressDialog loading = (ProgressDialog) idleUntilClosed();
		assertEquals("检查更新...", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		assertTrue(nativeLog().contains("onLogin 1 1 1 1 1"));

		// After destroy a new update check must show no dialog, so the latest dialog is still the
		// loading one.
		controller.destroy();
		ND91Mgr.checkUpdate();
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void platformCallsSucceedWithActivityAndCallBackWithout() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		idleUntilClosed();
		Native nat = Native.getInstance();
		assertEquals(0, nat.login());
		assertEquals(0, nat.pay());
		assertEquals(0, nat.enter(1));
		assertFalse(NDCommplatformLib.isLogined());

		// With no current activity, each call returns -1 and reports the failure through a logged
		// callback.
		nat.setCurrent(null);
		assertEquals(-1, nat.login());
		assertEquals(-1, nat.pay());
		assertEquals(-1, nat.enter(1));
		List<String> log = nativeLog();
		assertTrue(log.contains("onLogin -1"));
		assertTrue(log.contains("onEnter -1"));
		// The calls run login, pay, enter, so the pay callback is the second-to-last entry; the
		// whole log is the failure message.
		assertTrue(log.toString(), log.get(log.size() - 2).matches("onPay \\d+ " + ND91Mgr.sProduct_product01 + " -1"));
	}

	@Test
	public void sdFileTreeNeedsMountedCard() {
		// Without a mounted card the bare name comes back; with one, the path is under jhx2/data,
		// and that directory gets created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("a.dat", ND91Mgr.getSDFileTree("a.dat"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "jhx2/data");
		assertEquals(dir + "/a.dat", ND91Mgr.getSDFileTree("a.dat"));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void playerHeadLogsId() {
		ND91Mgr.getPlayerHead(7, "uin", 1);
		assertEquals("7", ShadowLog.getLogsForTag("getPlayerHead").get(0).msg);
	}

	@Test
	public void desPlusEncryptsToHexThatDecryptsBack() throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("key2012pass".getBytes("UTF-8"))));
		String a = ND91Mgr.getDESPlusStr("玩家 one");
		String b = ND91Mgr.getDESPlusStr("player two");
		assertNotEquals(a, b);
		assertTrue(a.matches("[0-9a-f]+"));
		// Decrypting the hex with the same key and mode must give back the exact UTF-8 text,
		// non-ASCII characters included.
		assertEquals("玩家 one", new String(des.doFinal(HexFormat.of().parseHex(a)), "UTF-8"));
		assertEquals("player two", new String(des.doFinal(HexFormat.of().parseHex(b)), "UTF-8"));

		// A null input yields an empty string rather than an exception.
		assertEquals("", ND91Mgr.getDESPlusStr(null));
	}
}
