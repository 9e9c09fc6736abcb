/*
 * Ensures an app's OBB resources are unpacked into a write directory and reports the outcome once
 * to a Handler. start reports success at once when the tag file for this version exists; otherwise
 * the write root is wiped, and a local OBB is unpacked if found, or one is downloaded first and
 * then unpacked. The tag is written only after a successful unpack, so later starts skip the work.
 */
package com.syririx.obb;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.syririx.kit.UHelper;

import java.io.File;
import java.io.IOException;

public class ObbManager {

	private static String TAG = "ObbManager";
	
	/**
	 * Handler message codes; failure messages carry a localized error string as obj.
	 */
	public static final byte OBB_SUCC = 1, OBB_FAIL = 2;
	private final static boolean cleanMode = false;// 安装前清理写入目录,调试用
	
	private Activity _context = null;
	private String _writeRoot = null;
	private String _obbTagPath = null;
	private int _obbVersion = 0;
	private Handler _obbHandler = null;
	private String _appid, _sdkid, _opid, _domain;
	
	public ObbManager(Activity ctx, int version, String writeRoot, String appid, String sdkid, String opid, String domain) {
		_context = ctx;
		_obbVersion = version;
		_writeRoot = writeRoot;
		_obbTagPath = ObbHelper.fullPathObbTag(writeRoot, version);
		_appid = appid;
		_sdkid = sdkid;
		_opid = opid;
		_domain = domain;
	}
	
	public void start(Handler handler) {
		_obbHandler = handler;
		
		// 存在obb标志文件直接返回成功
		if ( ObbHelper.existsFile(_obbTagPath) ) {
			handleSuccessful();
            return;
        }
		
		preteatObb();
	}
	
	private void handleSuccessful() {
		// Clearing the handler after sending means each start call gets at most one result
		// message.
		if (_obbHandler!=null) {
			_obbHandler.sendMessage(_obbHandler.obtainMessage(OBB_SUCC));
			_obbHandler = null;
		}
	}
	
	private void handleError(String errstr) {
		if (_obbHandler!=null) {
			_obbHandler.sendMessage(_obbHandler.obtainMessage(OBB_FAIL, errstr));
			_obbHandler = null;
		}
	}
	
	private void preteatObb() {
		// cleanMode is false, so this branch runs: any earlier partial install is removed before
		// unpacking.
		if (!cleanMode) {
			File wr = new File(_writeRoot);
			ObbHelper.deleteFile(wr);
			wr.mkdirs();
			
			File obbFile = ObbHelper.findObbFile(_context, _obbVersion);
			if (obbFile != null) {
				// A found OBB in the storage location is kept after unpacking; only a downloaded
				// copy is deleted.
				uncompressObb(obbFile, false);
			} else {
				// obb文件不存在，需要联网下载
				downloadObb();
			}
		} else {
			try {
				runCleanMode();	// 需要清理资源
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void downloadObb() {
		// The download lands inside the write root, which the next preteatObb call wipes.
		final String path = String.format("%s%s%s", _writeRoot, File.separator, "temp_resource_zip.obb");
		new ObbDownloader(_context, new ObbDownloader.CallBack() {
			
			@Override
			public void onFinish(int ret) {
				String failTips = UHelper.getResString(_context, "dzg_load_obb_fail");
				// ret is the byte count from ObbDownloader; 0 covers a missing URL, a non-200
				// reply or an I/O error.
				if (ret > 0) {
					File obbFile = new File(path);
					if (obbFile.exists()) {
						uncompressObb(obbFile, true);
					} else {
						handleError(failTips);
					}
				} else {
					handleError(failTips);
				}
			}
		}).execute(
				String.format("%s/api/getSDKParams.php", _domain),
				_appid,
				_sdkid,
				_opid,
				path);
	}
	
	private void uncompressObb(final File obbFile, final boolean delObb) {
		new ObbUnziper(_context, new ObbUnziper.CallBack() {
			
			@Override
			public void onFinish(long sum) {
				// The downloaded temporary file is removed whether or not unpacking succeeded.
				if (delObb) obbFile.delete();
				if (sum > 0) {
					ObbHelper.saveObbTag(_obbTagPath);
					handleSuccessful();
				} else {
					String failTips = UHelper.getResString(_context, "dzg_load_obb_fail");
					handleError(failTips);
				}
			}
		}).execute(obbFile.getPath(), _writeRoot);
	}
	
	private void runCleanMode() throws IOException {
		File root = new File(_writeRoot);
		Log.i(TAG, "cleanup:" + root.getPath());
		ObbHelper.deleteFile(root);
		root.mkdirs();
		Log.i(TAG, "清理模式运行完毕");
		UHelper.longTips(_context, "清理模式运行完毕");
	}
	
}
