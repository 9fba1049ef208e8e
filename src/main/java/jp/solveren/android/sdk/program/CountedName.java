/*
 * An interface pairing a name with an integer count, both read through getters.
 */
package jp.solveren.android.sdk.program;

public interface CountedName {
    String getName();

    int getCount();
}
