package jp.solveren.android.sdk.internal.core;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * The server could not be reached or the connection broke before a reply was read.
 */
public class NetworkException extends ApiException {

    /**
     * Tagged NETWORK_FAILED, which tells it apart from errors in replies the server did send.
     */
    public NetworkException(String message) {
        super(message, ApiErrorCode.NETWORK_FAILED);
    }
}
