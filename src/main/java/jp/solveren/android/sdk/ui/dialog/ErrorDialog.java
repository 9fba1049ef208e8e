package jp.solveren.android.sdk.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.session.SessionContext;

/**
 * エラーコードに応じたメッセージのエラーダイアログを作成します。
 */
public final class ErrorDialog {

    private ErrorDialog() {
    }

    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode) {
        return create(context, session, errorCode, null);
    }

    /**
     * A code without a message of its own is shown as the error code prefix and its name.
     */
    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode, final DialogInterface.OnClickListener listener) {
        final int messageId = messageOf(errorCode);
        final DialogBuilders.DialogSetupStep step = messageId != 0
                ? DialogFactory.create(context, session, messageId, listener)
                : DialogFactory.createWithMessage(context, session,
                        context.getString(R.string.niconico_sdk_prefix_error_code_prefix) + errorCode.name(), listener);
        return step.setTitle(R.string.niconico_sdk_prefix_error_dialog_title);
    }

    private static int messageOf(final ApiException.ApiErrorCode errorCode) {
        switch (errorCode) {
        case NETWORK_FAILED:
            return R.string.niconico_sdk_prefix_error_network_failed;
        case SERVER_MAINTENANCE:
            return R.string.niconico_sdk_prefix_error_server_maintenance;
        case TOO_MANY_REQUESTS:
            return R.string.niconico_sdk_prefix_error_too_many_requests;
        case INVALID_TOKEN:
            return R.string.niconico_sdk_prefix_error_invalid_token;
        case GADGET_UPDATE_REQUIRED:
            return R.string.niconico_sdk_prefix_error_update_required;
        case LOGIN_EMPTY_EMAIL_OR_PASSWORD:
            return R.string.niconico_sdk_prefix_loginview_invalid_credential_error;
        case ACCOUNT_PROFILE_EMPTY_SEX:
            return R.string.niconico_sdk_prefix_account_create_error_invalid_sex;
        case ACCOUNT_PROFILE_EMPTY_BIRTHDAY:
            return R.string.niconico_sdk_prefix_account_create_error_invalid_birthday;
        case ACCOUNT_PROFILE_EMPTY_PREFECTURE:
            return R.string.niconico_sdk_prefix_account_create_error_invalid_prefecture;
        case LOGIN_INVALID_CREDENTIAL:
            return R.string.niconico_sdk_prefix_loginview_invalid_credential_error;
        case ACCOUNT_CREATE_INVALID_MAIL:
            return R.string.niconico_sdk_prefix_account_create_error_invalid_mail;
        case ACCOUNT_CREATE_INVALID_NICKNAME:
            return R.string.niconico_sdk_prefix_account_create_error_invalid_nickname;
        case ACCOUNT_CREATE_ALREADY_REGISTERED:
            return R.string.niconico_sdk_prefix_account_create_error_already_registered;
        default:
            return 0;
        }
    }
}
