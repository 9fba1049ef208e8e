package jp.solveren.android.sdk.domain.listener;

/**
 * Told each piece of data a source produces.
 */
public interface DataListener<T> {
    void onData(T data);
}
