/*
 * ApiException tagged ApiErrorCode.SERVER_MAINTENANCE that carries whatever message the caller
 * gives it.
 */
package jp.solveren.android.sdk.internal.api.exception.general;

import jp.solveren.android.sdk.core.common.ApiException;

public class MaintenanceException extends ApiException {

    public MaintenanceException(String message) {
        super(message, ApiErrorCode.SERVER_MAINTENANCE);
    }
}
