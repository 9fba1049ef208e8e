/*
 * Logs one SDK type in. startSession builds the login parameters from the stored udid, user id and
 * app id plus user-agent values, posts them with that type's HTTP client, and turns the JSON reply
 * into a success or failure on the caller's handler. A reply counts as a login only when "status"
 * is true and "error_code" is exactly "100000000"; only then is the type marked logged in.
 */
package jp.valdelix.sdk.common.network;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixSettings;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs one SDK type in to the server. The session cookie is kept by ValdelixHttpRequest.
 */
public class ValdelixSession {

    private SdkType _sdkType;

    public ValdelixSession(SdkType sdkType) {
        _sdkType = sdkType;
    }

    /**
     * Login parameters for a GET URL (values already encoded). The caller may add more.
     */
    public static List<BasicNameValuePair> makeLoginParams(SdkType sdkType, String udid, String userId, String rtUrl) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("udid", udid));
        // A null or empty user id leaves the parameter out instead of sending an empty value.
        if (userId != null && userId.length() > 0) {
            params.add(new BasicNameValuePair("user_id", userId));
        }
        params.add(new BasicNameValuePair("appli_id", ValdelixSettings.getAppliId()));
        params.addAll(ValdelixConnectionUtils.getUserAgentParameters(true));
        return params;
    }

    /**
     * Posts the login; on success marks the type logged in and calls onSuccess(Boolean.TRUE).
     */
    public void startSession(final ValdelixNetworkHandler handler) {
        // The reward type posts to its own login URL; every other type uses the recommend login.
        String url = (_sdkType == SdkType.SDK_REWARD) ? ValdelixApiUrl.URL.REWARD_RA1_LOGIN.getUrl()
                : ValdelixApiUrl.URL.RECOMMEND_LA1_LOGIN.getUrl();
        List<BasicNameValuePair> params = makeLoginParams(_sdkType, ValdelixSettings.getUdid(), ValdelixSettings.getUserId(), null);
        ValdelixHttpClient.getValdelixHttpClientInstance(_sdkType).post(url, params, new ValdelixHttpJsonResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // A reply lacking either key throws JSONException, which reaches the handler
                    // unchanged.
                    if (response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
                        // Marked before the handler runs, so the handler already sees the type as
                        // logged in.
                        ValdelixSettings.setIsLogin(_sdkType);
                        handler.onSuccess(Boolean.TRUE);
                    } else {
                        handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                    }
                } catch (JSONException e) {
                    handler.onFailure(e);
                }
            }

            @Override
            protected void onFailure(Throwable e, JSONObject errorResponse) {
                // Every transport or HTTP failure becomes NETWORK_ERROR, and the cause and the
                // error body are dropped.
                handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NETWORK_ERROR));
            }
        });
    }
}
