/*
 * An interface exposing a tag's text through a single getter.
 */
package jp.solveren.android.sdk.program;

public interface ProgramTagItem {
    String getText();
}
