package com.veldarix.mobile.service;

import com.veldarix.mobile.util.WSLog;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the HTTP client the web requests share. https goes through the default SSL socket
 * factory, which checks the server certificate against the system trust store and the host name.
 */
public class StreamsSSLSocketFactory
{
	private static final String TAG = StreamsSSLSocketFactory.class.getCanonicalName();

	/** Connect and read timeouts in milliseconds. */
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int SOCKET_TIMEOUT = 60000;

	/**
	 * A new client with UTF-8 content and the connect and read timeouts set.
	 */
	public static HttpClient getNewHttpClient() {
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			return new DefaultHttpClient(params);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNewHttpClient] Exception : " + e);
		}
		return new DefaultHttpClient();
	}
}
