/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package jp.solveren.android.sdk.program;

public interface ProgramMarker {
}
