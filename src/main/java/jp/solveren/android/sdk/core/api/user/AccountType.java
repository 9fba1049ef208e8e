/*
 * Two-value account type: PREMIUM or REGULAR.
 */
package jp.solveren.android.sdk.core.api.user;

public enum AccountType {
    PREMIUM,
    REGULAR
}
