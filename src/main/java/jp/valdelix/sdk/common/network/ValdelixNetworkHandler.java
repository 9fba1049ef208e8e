package jp.valdelix.sdk.common.network;

/**
 * The outcome of an SDK request.
 */
public interface ValdelixNetworkHandler {

    /**
     * The result's type depends on the request: requestJson gives a JSONObject, and login gives
     * Boolean.TRUE.
     */
    public void onSuccess(Object result);

    public void onFailure(Throwable e);
}
