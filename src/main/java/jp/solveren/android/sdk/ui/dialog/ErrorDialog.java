/*
 * Builds error dialogs through DialogFactory and puts the same error title on every one. The
 * code-based overloads look up a string resource for the code through messageOf, and fall back to
 * a text made from a prefix string and the enum constant's name. The messageId overloads use the
 * caller's resource as it is and never read the code. Each overload returns the DialogSetupStep
 * with its title set, and showing it is left to the caller. The shorter overloads pass a null
 * click listener.
 */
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

    /**
     * Same as the overload below with no click listener.
     */
    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode) {
        return create(context, session, errorCode, null);
    }

    /**
     * A code without a message of its own is shown as the error code prefix and its name.
     */
    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode, final DialogInterface.OnClickListener listener) {
        // 0 means no resource was found, since Android never assigns 0 as a resource id. messageOf
        // returns 0 for any code it does not list.
        final int messageId = messageOf(errorCode);
        // For example, NETWORK_FAILED gets its network message here. A constant that falls to the
        // default branch of messageOf gets the prefix string followed by its name instead.
        final DialogBuilders.DialogSetupStep step = messageId != 0
                ? DialogFactory.create(context, session, messageId, listener)
                : DialogFactory.createWithMessage(context, session,
                        context.getString(R.string.niconico_sdk_prefix_error_code_prefix) + errorCode.name(), listener);
        // Nothing is shown here. The caller gets the step back with the title already set, and can
        // chain more setup before showing it.
        return step.setTitle(R.string.niconico_sdk_prefix_error_dialog_title);
    }

    /**
     * The screen's own message in place of the code's (live create: Twitter sign-in and tweet).
     */
    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode, final int messageId) {
        // Delegates with a null listener. The error code is passed along, but the message comes
        // only from messageId.
        return create(context, session, errorCode, messageId, null);
    }

    /**
     * Only messageId and listener reach DialogFactory; errorCode plays no part in the dialog built
     * here.
     */
    public static DialogBuilders.DialogSetupStep create(final Context context, final SessionContext session,
            final ApiException.ApiErrorCode errorCode, final int messageId, final DialogInterface.OnClickListener listener) {
        return DialogFactory.create(context, session, messageId, listener)
                .setTitle(R.string.niconico_sdk_prefix_error_dialog_title);
    }

    /**
     * Maps each listed code to a message resource and returns 0 for every other constant. Some
     * codes share a message: LOGIN_EMPTY_EMAIL_OR_PASSWORD and LOGIN_INVALID_CREDENTIAL both give
     * the invalid-credential text. A null errorCode throws NullPointerException at the switch, so
     * callers must pass a code.
     */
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
        // live create
        case LIVE_HAS_ALREADY_ANOTHER_LIVE:
            return R.string.niconico_sdk_prefix_live_oauth_error_has_already_another_live;
        case LIVE_HAS_PENALTY:
            return R.string.niconico_sdk_prefix_live_oauth_error_has_penalty;
        case LIVE_NOT_BROADCASTABLE_COMMUNITY:
            return R.string.niconico_sdk_prefix_live_oauth_error_not_broadcastable_community;
        case LIVE_STANDARD_USER_LIMIT:
            return R.string.niconico_sdk_prefix_live_oauth_error_standard_user_limit;
        case LIVE_USERINFO_NOT_REFLECTED:
            return R.string.niconico_sdk_prefix_live_create_error_userinfo_not_reflected;
        case LIVE_CLIENT_ID_MISMATCH_ERROR:
            return R.string.niconico_sdk_prefix_livecreateview_client_id_mismatch_error;
        case UPLOAD_VALIDATION_TITLE_EMPTY:
            return R.string.niconico_sdk_prefix_live_create_error_title_empty;
        case UPLOAD_VALIDATION_TITLE_OVER:
            return R.string.niconico_sdk_prefix_live_create_error_title_over_the_limit;
        case UPLOAD_VALIDATION_TITLE_INVALID_CHARACTERS:
            return R.string.niconico_sdk_prefix_live_create_error_title_invalid_characters;
        case UPLOAD_VALIDATION_DESCRIPTION_EMPTY:
            return R.string.niconico_sdk_prefix_live_create_error_description_empty;
        case UPLOAD_VALIDATION_DESCRIPTION_OVER:
            return R.string.niconico_sdk_prefix_live_create_error_description_over_the_limit;
        case UPLOAD_VALIDATION_DESCRIPTION_INVALID_CHARACTERS:
            return R.string.niconico_sdk_prefix_live_create_error_description_invalid_characters;
        // Any enum constant not listed above ends up here and gets the prefix-plus-name text in
        // create.
        default:
            return 0;
        }
    }
}
