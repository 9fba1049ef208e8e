/*
 * Performs one HTTP call as a Runnable for the client's thread pool. Building a request copies its
 * host's stored cookies into the shared client's cookie store. run then executes the request,
 * delivers either bytes or UTF-8 text to the response handler, and after a text response writes
 * the client's cookies back. Cookies live in one SharedPreferences entry whose key and value are
 * both AES-encrypted; it holds a JSON object that maps each host to an array of "name=value"
 * strings. getCookie reads that entry and also serves ValdelixHttpClient.getCookieString.
 */
package jp.valdelix.sdk.common.network;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.List;

import jp.valdelix.sdk.common.util.EncryptionUtils;
import jp.valdelix.sdk.common.util.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValdelixHttpRequest implements Runnable {
	private DefaultHttpClient httpClient;
	private HttpUriRequest request;
	private ValdelixHttpResponseHandler responseHandler;
	private SharedPreferences cookiePrefs;
	private boolean binary;
public static class HttpResponseValue {
	public static final String KIND_AUTH = "authorization";
	public static final String KIND_PARAM = "parameter_error"; 
	public static final String STATUS_SUCCESS = "1"; // 1:成功  2:失敗 
	public static final String STATUS_FAILED = "2"; // 1:成功  2:失敗 
}
	public ValdelixHttpRequest(
			SharedPreferences cookiePrefs,
			DefaultHttpClient httpClient, HttpUriRequest request,
			ValdelixHttpResponseHandler responseHandler) {
		this.httpClient = httpClient;
		this.request = request;
		this.responseHandler = responseHandler;
		this.cookiePrefs = cookiePrefs;
		binary = false;
		// Cookies are loaded when the request is built, on the submitting thread, not when run
		// starts.
		loadCookie(this.httpClient,  this.request.getURI().getHost());
	}
	/**
	 * Same as the other constructor, except that isBinary chooses the byte[] delivery path in run.
	 */
	public ValdelixHttpRequest(
			SharedPreferences cookiePrefs,
			DefaultHttpClient httpClient, HttpUriRequest request,
			ValdelixHttpResponseHandler responseHandler,boolean isBinary) {
		this.httpClient = httpClient;
		this.request = request;
		this.responseHandler = responseHandler;
		this.cookiePrefs = cookiePrefs;
		binary = isBinary;
		loadCookie(this.httpClient,  this.request.getURI().getHost());
	}

	@Override
	public void run() {
			try {
			// On the binary path no cookies are saved afterwards, because only the text path calls
			// setCookieStore.
			if (binary) {
				byte[] res = httpClient.execute(request,
						new ResponseHandler<byte[]> () {
							@Override
							public byte[] handleResponse(HttpResponse response)
									throws ClientProtocolException, IOException {
								if (response != null) {
									try {
										StatusLine status = response
												.getStatusLine();
										
										// Any status other than 200 is an error, thrown on with its
										// status.
										if (status.getStatusCode() != HttpStatus.SC_OK) {
											throw new HttpResponseException(
													status.getStatusCode(),
													status.getReasonPhrase() +" "+ request.getURI() );
										}
										// The whole entity is read into memory as one array.
										return EntityUtils.toByteArray(response.getEntity());
									} catch (Exception e) {
										LogUtils.debug("ValdelixHttpRequest.run: "+request.getURI().toString());
										LogUtils.printStackTrace(e);
										if (e instanceof HttpResponseException) {
											throw (HttpResponseException) e;
										}
									}
								}
								
								// Reached when the response is null or when reading failed with
								// anything other than HttpResponseException; the original cause is
								// only logged.
								throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR,"response is null "+ request.getURI() );
							}
						});

				
				// Sends SUCCESS_BIN, which the handler delivers to onSuccessBin.
				responseHandler.sendSuccessMessage(res);

			} else {
				String result = httpClient.execute(request,
						new ResponseHandler<String>() {
							@Override
							public String handleResponse(
									HttpResponse response)
									throws ClientProtocolException,
									IOException {
								
								try {
									if (response == null) {
								throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR,"response is null");
									}
									StatusLine status = response
											.getStatusLine();
									if (status.getStatusCode() != HttpStatus.SC_OK) {
										throw new HttpResponseException(
												status.getStatusCode(),
												status.getReasonPhrase());
									}
									
									// Decoded as UTF-8, and the full body is written to the debug
									// log.
									String result = EntityUtils.toString(
											response.getEntity(),
											"UTF-8");
									LogUtils.debug(result);
	
									return result;
								} catch (Exception e) {
									LogUtils.debug("ValdelixHttpRequest.run: "+request.getURI().toString());
									LogUtils.printStackTrace(e);
									if (e instanceof HttpResponseException) {
										throw (HttpResponseException) e;
									}
								}
								
								throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR,"response is null");
							}
						});
				// Runs only after a 200 text response, so a failed request leaves the stored
				// cookies unchanged.
				setCookieStore();
				responseHandler.sendSuccessMessage(result);
	
			}
		} catch(Exception e) {
			LogUtils.printStackTrace(e);
			// The failure is sent with a null body, so JSON handlers receive e with no JSON.
			responseHandler.sendFailureMessage(e, null);
		} finally {
			// 接続のシャットダウン
        	httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Turns every cookie in the shared client store, whatever its domain, into "name=value"
	 * strings in a JSON array. It then decrypts the stored JSON, replaces this host's entry, and
	 * encrypts and commits the result. For example, cookies sid=a and lang=ja for host h add
	 * "h":["sid=a","lang=ja"].
	 */
	private synchronized void setCookieStore() { // HTTPクライアントのクッキーをプリファレンスに保存
		CookieStore cookieStore = httpClient.getCookieStore();
		if (cookieStore != null) {
			List<Cookie> cookies = cookieStore.getCookies();
			String cookieString = null;
			JSONArray jsonArray = new JSONArray();
			
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					cookieString = cookie.getName() + "=" + cookie.getValue();
					jsonArray.put(cookieString); // ショットごとのクッキーを配列に追加
				}
			}
			JSONObject json = new JSONObject();

			try {
				// This host's entry is written into the stored JSON, so other hosts' cookies stay.
				String stored = cookiePrefs.getString(getSharedPrefKeyCookie(), null);
				if (stored != null) {
					stored = EncryptionUtils.decryptAES128("<cookie-crypto-key>", stored);
				}
				if (stored != null) {
					json = new JSONObject(stored);
				}
				json.put(request.getURI().getHost(), jsonArray); // ホスト単位でJSONにクッキーを保存
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}

			if (json != null) {
				// プリファレンスにクッキーを保存
				SharedPreferences.Editor editor = cookiePrefs.edit();
				editor.putString(getSharedPrefKeyCookie(), EncryptionUtils.encryptAES128(
						"<cookie-crypto-key>",json.toString()));
				editor.commit();
			}
		}
	}

	/**
	 * Splits the host's stored "a=1;b=2;" string on ";" and adds each piece longer than two
	 * characters as a cookie for host with path "/". Only the first "=" splits, so "sid=x=y" gives
	 * the name sid and the value "x=y"; a piece with no "=" gets an empty value.
	 */
	private synchronized void loadCookie(DefaultHttpClient client, String host ) { // クッキーをHTTPクライアントに復元
		CookieStore store = client.getCookieStore();
		String[] cookies = getCookie(cookiePrefs,host).split(";"); // ";"でクッキは分割される
			 // 分割された数だけループ
		for (int m = 0; m < cookies.length; m++) {
			 if(cookies[m].length() > 2){
				String[] cookie = cookies[m].split("=", 2);
				String key = cookie[0].trim();
				String value = cookie.length > 1 ? cookie[1].trim() : "";
				BasicClientCookie newCookie = new BasicClientCookie(key, value);
        			newCookie.setDomain(host);
        			newCookie.setPath("/");
				store.addCookie(newCookie);
			 }
		}
		httpClient.setCookieStore(store);
	}

	/**
	* JSONからクッキーを取得
	* @param cookiePrefs
	* @param host
	* @return String cookie
	*/
	public static String getCookie(SharedPreferences cookiePrefs ,String host) {
    	// Returns "" when prefs are null, nothing is stored, decryption gives null, the host is
    	// absent or the JSON is invalid. Otherwise each cookie is followed by ";", so
    	// ["a=1","b=2"] becomes "a=1;b=2;".
    	String str = "";
    	
    	if(cookiePrefs == null){
			return str;
        }
    	
    	String encCookieString = cookiePrefs.getString(
                getSharedPrefKeyCookie(), null);
		String cookieString = null;
		if (encCookieString != null) {
			cookieString = EncryptionUtils.decryptAES128(
					"<cookie-crypto-key>", encCookieString);
		}

        if (cookieString != null) { // 暗号化して保存したクッキーの解読先
            JSONObject json;
			try {
				json = new JSONObject(cookieString);
				if (!json.isNull(host)) {
					JSONArray list = json.getJSONArray(host); // ホスト種別でクッキーを取り出し
					for (int i = 0; i < list.length(); i++) {
						str += list.getString(i) + ";"; // 一つの文字列に
					}
				}
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
        }
        
    	return str;
	}
	/**
	 * Reading and writing both build the preference key through this method, so they address the
	 * same entry.
	 */
	private static final String getSharedPrefKeyCookie() {
		return EncryptionUtils.encryptAES128("<cookie-crypto-key>",
				"cookie");
	}
	/**
	 * ValdelixHttpClient.request sends POST to post and every other value to get.
	 */
	public static enum HttpMethod {
		GET,
		POST
	};
}
