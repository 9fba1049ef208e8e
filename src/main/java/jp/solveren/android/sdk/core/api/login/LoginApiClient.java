package jp.solveren.android.sdk.core.api.login;

import jp.solveren.android.sdk.core.api.account.AccountCreateBasicInformation;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;

/**
 * The account calls of the sign-in flow: sign-in, account creation, profile registration and the
 * OAuth code exchange.
 */
public interface LoginApiClient {

    /** Signs in with a mail address or phone number; the result carries the web session. */
    AccountCreateBasicInformation login(String mailOrTel, String password) throws ApiException;

    /** Creates an account; it is signed in at once, and its password is mailed to it. */
    AccountCreateBasicInformation createAccount(String mailAddress, String nickname) throws ApiException;

    /** Registers the profile of the account signed in with the web session. */
    void registerProfile(String userSession, UserProfile profile) throws ApiException;

    /** Exchanges the code of the OAuth authorize page for the app's token pair. */
    AccessToken requestAccessToken(String code) throws ApiException;
}
