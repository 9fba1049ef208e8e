/*
 * Callback invoked when sharing closes, passing a package name string.
 */
package jp.obririx.unity.nativeUtils.Listener;

public interface ShareListener {
    public void onClose(String packageName);
}
