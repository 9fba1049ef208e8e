/*
 * Wraps one Apache DefaultHttpClient, backed by a thread-safe connection manager, and runs each
 * GET or POST on a cached thread pool as a ValdelixHttpRequest. GET requests get their query
 * string from ValdelixConnectionUtils.makeURL and basic-auth credentials scoped to the API host.
 * POST requests get cr=0 and format=json added to a UTF-8 form body. The cookie SharedPreferences
 * are handed to every request, which loads the stored cookies for its host when it is built and
 * saves cookies after a text response. Results go back to the caller through the response handler
 * it passed in.
 */
package jp.valdelix.sdk.common.network;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.SSLContext;

import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConsts;
import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.util.LogUtils;
import jp.valdelix.sdk.common.util.Utils;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ValdelixHttpClient {
	private DefaultHttpClient httpClient = null;
	private ThreadPoolExecutor threadPool = null;
	private SharedPreferences cookiePrefs;

	/**
	 * Builds a new client on each call from the timeouts and environment in ValdelixSettings and
	 * the preferences of the given SDK type, so separate calls never share a client or its thread
	 * pool.
	 */
	public static ValdelixHttpClient getValdelixHttpClientInstance(ValdelixConstsForSDK.SdkType _sdkType) { 
		return new ValdelixHttpClient(ValdelixSettings.getConnectionTimeout(), ValdelixSettings.getSocketTimeout(), Utils.getSDKSharedPreferences(_sdkType), ValdelixSettings.getEnvironment());
	}

	/**
	 * Returns the stored cookies for host as "name=value;" pieces, or an empty string when none
	 * are stored.
	 */
	public static String getCookieString(ValdelixConstsForSDK.SdkType _sdkType, String host) { 
		return ValdelixHttpRequest.getCookie(Utils.getSDKSharedPreferences(_sdkType), host);
	}

	public ValdelixHttpClient(int connectionTimeout, int socketTimeout, SharedPreferences cookiePrefs, ValdelixConsts.Environment env) {
		this.cookiePrefs = cookiePrefs;

		SchemeRegistry reg = new SchemeRegistry();
		
		// Plain http goes to port 80. The https scheme comes from getHttpsScheme, which yields
		// null if building it fails.
		reg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		reg.register(getHttpsScheme(env));

		HttpParams params = new BasicHttpParams();
		// The default User-Agent header is the platform's http.agent system property, not the
		// string from getUserAgent.
		params.setParameter("http.useragent", System.getProperty("http.agent"));
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 1024 * 4);
		// The thread-safe manager lets several pool threads execute on this one client at the same
		// time.
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, reg);
		httpClient = new DefaultHttpClient(connMgr, params);
		
		// A cached pool creates threads as needed and reuses idle ones, so requests do not wait
		// behind each other.
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}
	
	/**
	 * Any method other than POST, including null, goes to get with its default options.
	 */
	public void request(ValdelixHttpRequest.HttpMethod method, String url, List<BasicNameValuePair> parameters, ValdelixHttpResponseHandler responseHandler) {
		if (method == ValdelixHttpRequest.HttpMethod.POST) {
			post(url, parameters, responseHandler);
		} else {
			get(url, parameters, responseHandler);
		}
	}

	/**
	 * Uses isJson true and isBinary false, so cr=0&format=json is appended and the body is
	 * delivered as text.
	 */
	public void get(String url, List<BasicNameValuePair> parameters,
			ValdelixHttpResponseHandler responseHandler) {
		get(url, parameters, true, responseHandler, false);
	}
	public void get(String url, List<BasicNameValuePair> parameters, boolean isJson,
			ValdelixHttpResponseHandler responseHandler, boolean isBinary) {
		// An empty or null URL, or the literal text "null", is dropped without calling the
		// handler.
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			StringBuilder newUrlBuilder = ValdelixConnectionUtils.makeURL(url, isJson, parameters);
			LogUtils.debug(newUrlBuilder.toString());
			HttpGet request = new HttpGet(new String(newUrlBuilder));
			//// Authorization 
			Credentials credentials = new UsernamePasswordCredentials("<username>", "<password>"); 
			// Credentials are registered for the API server's host and port only, on the shared
			// client before the request is queued; no other host that asks gets them.
			URI api = URI.create(ValdelixApiUrl.getBaseUrl());
			AuthScope scope = new AuthScope(api.getHost(), api.getPort()); 
			httpClient.getCredentialsProvider().setCredentials(scope, credentials); 
			// The ValdelixHttpRequest constructor loads the host's cookies into the shared client
			// here on the caller's thread, before the pool runs the request.
			threadPool.submit(new ValdelixHttpRequest(cookiePrefs, httpClient, request, responseHandler,isBinary));
		}
	}

	public void post(String url, List<BasicNameValuePair> parameters,
			ValdelixHttpResponseHandler responseHandler) {
		// An empty or null url is ignored without calling the handler.
		if (!TextUtils.isEmpty(url)) {
			HttpPost request = new HttpPost(url);
			// A non-null list from the caller is changed in place, so reusing the same list adds
			// cr and format a second time.
			if (parameters == null) {
				parameters = new ArrayList<BasicNameValuePair>();
			}
			parameters.add(new BasicNameValuePair("cr", "0"));
			parameters.add(new BasicNameValuePair("format", "json"));

			try {
				// If the form entity cannot be built, the error is only logged and the request is
				// still submitted without a body.
				request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			LogUtils.debug(url);
			for (BasicNameValuePair p : parameters)
				LogUtils.debug(p.getName()+ " => " + p.getValue());

			threadPool.submit(new ValdelixHttpRequest(cookiePrefs, httpClient, request, responseHandler));
		}
	}
	// HTTPS connection
	private Scheme getHttpsScheme(ValdelixConsts.Environment env) {
		// Returns an https scheme on port 443 using the library's default SSLSocketFactory. On any
		// exception it logs and returns null.
		Scheme sch = null;

		try {
			final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sch = new Scheme("https", sf, 443);
		} catch (final Exception e) {
			LogUtils.printStackTrace(e);
			sch = null;
		}
		return sch;
	}
	/**
	 * An SSLSocketFactory subclass whose two createSocket overloads open their sockets from its
	 * own TLS SSLContext instead of the parent's factory.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an already connected socket for host and port. autoClose decides
			// whether closing the TLS socket also closes the underlying one.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
