/*
 * Builds the client-identification data that the network layer sends, and assembles GET URLs.
 * getUserAgent packs the SDK version, device model, OS release, app id, app version and default
 * locale into one header-style string. getUserAgentParameters gives the same facts, plus the SDK
 * name, as separate name/value pairs that can optionally be URL-encoded. makeURL appends pairs as
 * a query string, and ValdelixHttpClient.get uses it to form each request URL.
 */
package jp.valdelix.sdk.common.network;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.util.LogUtils;

import org.apache.http.message.BasicNameValuePair;

public class ValdelixConnectionUtils {

	/**
	 * User-Agentを作成し、取得する
	 * @return User-Agentの文字列
	 */
	public static String getUserAgent() {
		final String _sdkversion = ValdelixSettings.getSDKVersion();
		final String _appliId = ValdelixSettings.getAppliId();
		final String _appliversion = ValdelixSettings.getAppVersion();
		StringBuilder builder = new StringBuilder();
		// Example with SDK version 1.0, model X and Android 9: "valdelix/1.0 (X; Android 9;
		// in-appli; <id>; appli-version; <ver>; Language; ja; Region; JP; )".
		builder.append("valdelix/").append(_sdkversion);
		builder.append(" ("); 
		builder.append(Build.MODEL); 
		builder.append("; Android "); 
		builder.append(Build.VERSION.RELEASE);
		builder.append("; in-appli; "); 
		builder.append(_appliId);
		builder.append("; appli-version; ");
		builder.append(_appliversion);
		builder.append("; Language; ");
		builder.append(Locale.getDefault().getLanguage());
		builder.append("; Region; ");
		builder.append(Locale.getDefault().getCountry());
		builder.append("; )");
		
        return builder.toString();
    }
	
	/**
	 * Returns ua_appli_id, ua_device, ua_os, ua_sdk, ua_appli_ver, ua_lang and ua_region in that
	 * order. When isUrlEncode is true, only device, OS, SDK and app version go through URLEncoder,
	 * so the app id, language and region are always added as they are.
	 */
	public static List<BasicNameValuePair> getUserAgentParameters(boolean isUrlEncode) {
		final String _sdkname = ValdelixSettings.getSDKName();
		final String _sdkversion = ValdelixSettings.getSDKVersion();
		final String _appliId = ValdelixSettings.getAppliId();
		final String _appliversion = ValdelixSettings.getAppVersion();
		
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// If encoding threw, the list would stop at the pairs already added and would still be
		// returned instead of an error.
		try {
			parameters.add(new BasicNameValuePair("ua_appli_id", _appliId));
			if (isUrlEncode) {
				parameters.add(new BasicNameValuePair("ua_device", URLEncoder.encode(Build.MODEL, "UTF-8")));
				parameters.add(new BasicNameValuePair("ua_os", URLEncoder.encode("Android " + Build.VERSION.RELEASE, "UTF-8")));
				// The SDK name and version are joined with no separator between them.
				parameters.add(new BasicNameValuePair("ua_sdk", URLEncoder.encode(_sdkname + _sdkversion, "UTF-8")));
				parameters.add(new BasicNameValuePair("ua_appli_ver", URLEncoder.encode(_appliversion, "UTF-8")));
			} else {
				parameters.add(new BasicNameValuePair("ua_device", Build.MODEL));
				parameters.add(new BasicNameValuePair("ua_os", "Android " + Build.VERSION.RELEASE));
				parameters.add(new BasicNameValuePair("ua_sdk", _sdkname + _sdkversion));
				parameters.add(new BasicNameValuePair("ua_appli_ver", _appliversion));
			}
			parameters.add(new BasicNameValuePair("ua_lang", Locale.getDefault().getLanguage()));
			parameters.add(new BasicNameValuePair("ua_region", Locale.getDefault().getCountry()));
		}
		catch(UnsupportedEncodingException e) {
			LogUtils.printStackTrace(e);
		}
		
		return parameters;
	}

	/**
	 * リクエストのURLを作成
	 */
	public static StringBuilder makeURL(String url, boolean isJson, List<BasicNameValuePair> nameValuePairs) {
		
		// Works on a copy of url and returns the builder itself, so callers can append more or
		// call toString.
		final StringBuilder sb = new StringBuilder(url);

		if (nameValuePairs != null) {
			for (final BasicNameValuePair pair : nameValuePairs) {
				// Null pairs and pairs with a null value are skipped, and they add no separator
				// either.
				if (pair != null && pair.getValue() != null) {
					if (sb.indexOf("?") == -1) {
						sb.append("?");
					} else {
						sb.append("&");
					}
					// 自前でurlencodeはしない
					sb.append(pair.getName()).append("=").append(pair.getValue());
				}
			}
		}
		
		if (isJson) {
			if (sb.indexOf("?") == -1) {
				sb.append("?");
			} else {
				sb.append("&");
			}
			sb.append("cr=0");
			sb.append("&format=json");
		}

		return sb;
	}
}
