/*
 * Fetches an OBB download URL from a server API and streams the file to a local path on a
 * background thread, showing a non-cancelable dialog with the percentage meanwhile. execute takes
 * five strings: API url, appid, sdkid, opid and destination path. doInBackground first asks the
 * API for the URL, then downloads; the dialog is updated through progress events and closed either
 * at 100% or when the task ends. The callback receives the number of bytes written, or 0 when the
 * URL lookup, connection or copy fails.
 */
package com.syririx.obb;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syririx.kit.UHelper;
import com.syririx.kit.crypt.Hex;
import com.syririx.kit.net.ApacheHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONObject;

public class ObbDownloader extends AsyncTask<String, Integer, Integer> {

	public interface CallBack {
		public void onFinish(int ret); 
	}
	
	private Context mContext = null;
	private CallBack mCallback = null;
	private AlertDialog mProgressView = null;
	
	public ObbDownloader(Context ctx, CallBack callback) {
		mContext = ctx;
		mCallback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String tips = UHelper.getResString(mContext, "dzg_loading_obb_tips");
		mProgressView = new AlertDialog.Builder(mContext)
		.setCancelable(false)
		.setMessage( String.format("%s %d%%", tips, 0) )
		.show();
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// A null URL (failed request, unparsable reply or no obbDownloadUrl key) ends the task
		// with 0 without touching the destination.
		String downloadURL = reqObbUrl(params[0], params[1], params[2], params[3]);
		if (downloadURL == null) return 0;
		return download(downloadURL, params[4]);
	}
	
	@Override
	protected void onCancelled(Integer result) {
		super.onCancelled(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mProgressView!=null) {
			// Reaching 100 closes the dialog early; onPostExecute then finds it null and skips its
			// own dismiss.
			if (values[0]<100) {
				String tips = UHelper.getResString(mContext, "dzg_loading_obb_tips");
				mProgressView.setMessage(  String.format("%s %d%%", tips, values[0]) );
			} else {
				mProgressView.dismiss();
				mProgressView = null;
			}
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mProgressView != null) {
			mProgressView.dismiss();
			mProgressView = null;
		}
		// Runs on the UI thread; the result is the downloaded byte count, and values above zero
		// mean success.
		mCallback.onFinish(result);
	}
	
	private String reqObbUrl(String apiUrl, String appid, String sdkid, String opid) {
		// A TreeMap keeps the query keys in sorted order when they are urlencoded.
		TreeMap<String,String> treeMap = new TreeMap<String, String>();
		treeMap.put("appid", appid);
		treeMap.put("opid", opid);
		treeMap.put("sdkid", sdkid);
		// The signature is Hex.md5 of appid, opid and sdkid concatenated in that order.
		treeMap.put("sign", Hex.md5(appid + opid + sdkid));
		treeMap.put("type", "type_ask");
		treeMap.put("ask", "obbDownloadUrl");
		String ret = ApacheHttp.httpGET(apiUrl, treeMap);
		try {
			// An empty reply from httpGET makes JSONObject throw, which lands in the catch and
			// yields null.
			JSONObject obj = new JSONObject(ret);
			return obj.optString("obbDownloadUrl", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private int download(String url, String path) {
		File downloadFile = new File(path);
		// Any old file is removed first so the copy starts from an empty file; otherwise the
		// parent directories are created.
		if (downloadFile.exists()) downloadFile.delete(); else { downloadFile.getParentFile().mkdirs(); }
		try {
			downloadFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();return 0;
		}
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		long total = 0;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(50000);
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return 0;
			// this will be useful to display download percentage might be -1: server did not report the length 
			long obbFileSize = connection.getContentLength();
			// getContentLength returns -1 when the server sends no length, so only an explicit
			// zero skips the copy; with -1 the body is still read, but percent stays 0 and no
			// progress is published.
			if (obbFileSize != 0) {
				input = connection.getInputStream();
				output = new FileOutputStream(path);

				byte data[] = new byte[1024];
				int count, percent, updatePercent=0;
				while ((count = input.read(data)) != -1) { 					// Read until no more data is available.
					output.write(data, 0, count); 							// Write.
					total += count;
					
					// Example: 512 of 2048 bytes gives 25; progress is published only when the
					// whole-number percentage changes, so at most about 100 updates reach the UI
					// thread.
					percent = obbFileSize > 0 ? (int)((total / (float)obbFileSize) * 100.0f) : 0;	// Calculate download progress percentage
					if (percent!=updatePercent) {
						publishProgress(percent);
						updatePercent = percent;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();return 0;
		} catch (IOException e) {
			e.printStackTrace();return 0;
		} finally {
			try {
				if (input != null) input.close();
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (connection != null) connection.disconnect();
		}
		// The count is clamped so files over 2 GiB still give a positive result instead of
		// wrapping negative.
		return (int) Math.min(total, Integer.MAX_VALUE);
	}
	
}
