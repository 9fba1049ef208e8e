package jp.valdelix.sdk.common;

import android.util.SparseArray;

import java.util.List;

import jp.valdelix.sdk.common.network.ValdelixConnectionUtils;
import jp.valdelix.sdk.common.network.ValdelixHttpClient;
import jp.valdelix.sdk.common.network.ValdelixHttpJsonResponseHandler;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.network.ValdelixSession;
import jp.valdelix.sdk.common.util.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Base of the SDK cores: their work state, their HTTP client and the login they wait for. It also
 * keeps the listeners of the SDK's activities by request code.
 */
public class ValdelixCore {

    /**
     * Shared by all cores and keyed by request code. It is only touched inside the synchronized
     * static methods below.
     */
    private static final SparseArray<ValdelixListenerContainer> _webViewListeners = new SparseArray<ValdelixListenerContainer>();

    protected ValdelixWorks _work;
    protected ValdelixConstsForSDK.SdkType _sdkType;

    /**
     * A new client on every call: a client shuts its connections down after one request.
     */
    protected ValdelixHttpClient getHttpClient() {
        return ValdelixHttpClient.getValdelixHttpClientInstance(_sdkType);
    }

    /**
     * Calls handler.onSuccess(Boolean.TRUE) once the type is logged in, starting a session first
     * when it is not.
     */
    protected void waitForLogin(ValdelixNetworkHandler handler, ValdelixConstsForSDK.SdkType type) {
        // When already logged in, no session request is made, and the handler runs on the caller's
        // thread before this method returns.
        if (ValdelixSettings.isLogin(type)) {
            handler.onSuccess(Boolean.TRUE);
            return;
        }
        new ValdelixSession(type).startSession(handler);
    }

    /**
     * GETs a JSON API of this core's type once the SDK is initialized and logged in, with the
     * UDID and the user-agent parameters added. handler gets the JSON reply when its status is
     * true and its error_code the success code, else a ValdelixException.
     */
    public void requestJson(final String url, final List<BasicNameValuePair> params, final ValdelixNetworkHandler handler) {
        if (!Utils.isSDKInitialized()) {
            handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
            return;
        }
        // These parameters are appended to the caller's list, so the list must be mutable. It
        // stays changed even when login or the request later fails.
        params.add(new BasicNameValuePair("udid", ValdelixSettings.getUdid()));
        params.addAll(ValdelixConnectionUtils.getUserAgentParameters(true));
        waitForLogin(new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                getHttpClient().get(url, params, new ValdelixHttpJsonResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        // Both conditions must hold. A true status with another error code, or a
                        // missing field, counts as failure.
                        if (response.optBoolean("status") && "100000000".equals(response.optString("error_code"))) {
                            handler.onSuccess(response);
                        } else {
                            handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, JSONObject errorResponse) {
                        // Every transport or HTTP failure becomes a network error, and the cause
                        // and the error body are dropped.
                        handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NETWORK_ERROR));
                    }
                });
            }

            @Override
            public void onFailure(Throwable e) {
                // Login failures pass through unchanged, so they are not always a
                // ValdelixException.
                handler.onFailure(e);
            }
        }, _sdkType);
    }

    /**
     * Registering again under the same code replaces the earlier container.
     */
    public static synchronized void setWebViewListener(int requestCode, ValdelixListenerContainer container) {
        _webViewListeners.put(requestCode, container);
    }

    public static synchronized void deleteWebViewListener(int requestCode) {
        _webViewListeners.remove(requestCode);
    }

    public static synchronized ValdelixListenerContainer getWebViewListener(int requestCode) {
        return _webViewListeners.get(requestCode);
    }
}
