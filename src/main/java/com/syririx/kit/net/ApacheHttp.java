/*
 * Blocking HTTP helpers built on the Apache HttpClient: GET and POST encode a string map as UTF-8
 * form parameters, send the request through one private routine and return the response body as a
 * string. That routine creates a fresh client per call and returns the body only for status 200,
 * otherwise an empty string, so request errors are swallowed rather than thrown. The postAsyn and
 * getAsyn variants run the same calls on an AsyncTask and hand the result to an optional callback
 * on the UI thread.
 */
package com.syririx.kit.net;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ApacheHttp {

	public interface HttpCallback {
		public void onResult(String ret);
	}
	
	private static String getContent(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}
	
	/**
	 * Pairs come out in the map's iteration order, so a TreeMap yields keys sorted alphabetically;
	 * for example {a=1, b=x y} becomes a=1&b=x+y.
	 */
	public static String urlencode(Map<String,String> args) {
		List<NameValuePair> entityList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : args.entrySet()) {
			entityList.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return URLEncodedUtils.format(entityList, HTTP.UTF_8);
	}
	
	public static String httpPOST(String url, Map<String,String> args) {
		Log.d("[POST] url=", url);
		HttpPost httpPost = new HttpPost(url);
		if (args!=null && !args.isEmpty()) {
			Log.d("[POST] arg=", args.toString());
			List<NameValuePair> entityList = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> e : args.entrySet()) {
				entityList.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			try {
				// An encoding failure is only logged, and the request is then sent with no body.
				httpPost.setEntity(new UrlEncodedFormEntity(entityList, HTTP.UTF_8));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		String ret = httpRequest(httpPost);
		Log.d("[POST] ret=", ret);
		return ret;
	}
	
	public static String httpGET(String url, Map<String,String> args) {
		String argsStr = null;
		if (args!=null && !args.isEmpty()) {
			argsStr = urlencode(args);
		}
		return httpGET(url, argsStr);
	}
	
	public static String httpGET(String url, String arg) {
		Log.d("[GET] url=", url);
		// A null or empty arg leaves the url unchanged, so no trailing '?' is added.
		if ( !TextUtils.isEmpty(arg) ) {
			Log.d("[GET] arg=", arg);
			url+= ("?"+arg);
		}
		String ret = httpRequest(new HttpGet(url));
		Log.d("[GET] ret=", ret);
		return ret;
	}
	
	public static void postAsyn(final String url, final Map<String,String> args, final HttpCallback callback) {
		// The url and args travel as execute params and are cast back inside doInBackground.
		new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return httpPOST((String)params[0], (Map<String,String>)params[1]);
			}
			
			// Called on the UI thread once the background request returns; a null callback simply
			// drops the result.
			protected void onPostExecute(String ret) {
				if (callback != null) {
					callback.onResult(ret);
				}
			}
		}.execute(url, args);
	}
	
	public static void getAsyn(final String url, final Map<String,String> args, final HttpCallback callback) {
		new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return httpGET((String)params[0], (Map<String,String>)params[1]);
			}
			
			protected void onPostExecute(String ret) {
				if (callback != null) {
					callback.onResult(ret);
				}
			}
		}.execute(url, args);
		
	}
	
	/**
	 * Each call builds its own DefaultHttpClient and shuts its connection manager down in finally,
	 * so nothing is reused between requests. A non-200 status and any caught exception both leave
	 * the result as the empty string, which callers cannot tell apart from an empty 200 body.
	 */
	private static String httpRequest(HttpRequestBase http) {
		String result = "";
		HttpResponse response = null;
		HttpClient httpCli = new DefaultHttpClient();
		try {
			response = httpCli.execute(http);
			if (response!=null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = getContent(response);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// abort releases the connection even when the body was never read.
			http.abort();
			httpCli.getConnectionManager().shutdown();
		}
		return result;
	}
	
}
