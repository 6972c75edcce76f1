/*
 * Offers a new package in a dialog, downloads it on a worker thread while a progress dialog tracks
 * it, then hands the file to the system installer. The prompt leads to showDownloadDialog, which
 * starts downloadApk; that method posts progress updates and a final step to the UI handler. The
 * final step dismisses the dialog and installs only after a complete download. downloadDialog is
 * shared with the worker's posted runnables, so it is created before the thread starts.
 */
package org.drararia.jhx2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.nd.complatform.mng.ND91Mgr;

public class UpdateManager {

	private Context mContext;
	// 下载地址
	private String apkUrl;
	// 是否强制更新
	private boolean forceUpdate;
	private ProgressDialog downloadDialog;

	public UpdateManager(Context context, String apkUrl, boolean forceUpdate) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.forceUpdate = forceUpdate;
	}

	// 提示有新版本
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，请下载！");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
			}
		});
		// When the update is forced there is no later button and back cannot dismiss the prompt,
		// so download is the only way out.
		if (!forceUpdate) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.setCancelable(!forceUpdate);
		builder.show();
	}

	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("软件版本更新");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// Network reads may not run on the Android main thread, so the download gets its own
		// thread.
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	// 在后台线程下载，在UI线程更新进度
	private void downloadApk() {
		// The file name is the text after the last slash, so .../1/1/game.apk gives game.apk; with
		// no slash lastIndexOf is -1 and the whole URL is used.
		final File apkFile = new File(ND91Mgr.getSDFileTree(apkUrl.substring(apkUrl.lastIndexOf('/') + 1)));
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			final int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			for (int n; (n = is.read(buf)) > 0; ) {
				fos.write(buf, 0, n);
				count += n;
				final int progress = count;
				ND91Mgr.mUiHandler.post(new Runnable() {
					public void run() {
						downloadDialog.setMax(length);
						downloadDialog.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean complete = done;
		ND91Mgr.mUiHandler.post(new Runnable() {
			public void run() {
				downloadDialog.dismiss();
				if (complete) {
					installApk(apkFile);
				}
			}
		});
	}

	// 安装下载的apk
	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
