/*
 * Drives the update flow end to end against a local HTTP server. It covers the prompt's buttons
 * and cancelability, the download into SD storage, and the install intent. Each test starts an
 * activity and waits out its loading dialog, then calls updateVersion, so the alert under test is
 * the newest one.
 */
package org.drararia.jhx2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.nd.complatform.mng.ND91Mgr;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private static final byte[] APK = {1, 2, 3, 4, 5};
	private HttpServer server;
	private String url;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when building the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/1/1/game.apk", exchange -> {
			// Sending the body length makes getContentLength report 5, so the progress bar's
			// maximum matches the bytes written.
			exchange.sendResponseHeaders(200, APK.length);
			exchange.getResponseBody().write(APK);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// A mounted card makes getSDFileTree resolve into jhx2/data, where the test later reads
		// the downloaded file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.idleUntilClosed();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Clicks "下载" and idles the main looper until the download dialog has closed. */
	private Intent download(AlertDialog dialog) throws InterruptedException {
		assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(MainActivityTest.idleUntilClosed().isShowing());
		// Returns null when no activity was started, which is how a skipped install shows.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// The tests expect a first argument above 1 to prompt, and a second argument of 1 to force
		// the update.
		ND91Mgr.updateVersion(2, 0, url, "game.apk");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(shadowOf(dialog).isCancelable());

		Intent install = download(dialog);
		File apk = new File(ND91Mgr.getSDFileTree("game.apk"));
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void sameVersionShowsNothing() {
		Dialog loading = ShadowDialog.getLatestDialog();
		ND91Mgr.updateVersion(1, 0, url, "game.apk");
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateHasNoLaterAndCannotBeCancelled() {
		ND91Mgr.updateVersion(2, 1, url, "game.apk");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is never set when the update is forced, so it is not visible.
		assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception {
		// No handler matches missing.apk, so the server answers 404, reading the input stream
		// throws, and no install intent follows.
		ND91Mgr.updateVersion(2, 0, url, "missing.apk");
		assertNull(download(ShadowAlertDialog.getLatestAlertDialog()));
	}
}
