package jp.solveren.android.sdk.core.api.account;

/**
 * An account as the sign-in or the account creation gives it: its mail address, its password and
 * the web session (the user_session cookie's value) it is signed in with.
 */
public final class AccountCreateBasicInformation {

    private final String mailAddress;

    private final String password;

    private final String session;

    /**
     * All three values are kept as given, with no check for null or empty.
     */
    public AccountCreateBasicInformation(String mailAddress, String password, String session) {
        this.mailAddress = mailAddress;
        this.password = password;
        this.session = session;
    }

    public final String getMailAddress() {
        return this.mailAddress;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getSession() {
        return this.session;
    }
}
