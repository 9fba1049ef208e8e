/*
 * Callback receiving the fetched or cached token, or an empty string when fetching failed.
 */
package jp.obririx.android.common.utils.notification;

public interface RegistrationListener{
    public void finish(String token);
}
