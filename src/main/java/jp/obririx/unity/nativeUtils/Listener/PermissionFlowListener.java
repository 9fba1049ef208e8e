/*
 * Callback reporting whether a permission was granted and whether one was needed.
 */
package jp.obririx.unity.nativeUtils.Listener;

public interface PermissionFlowListener {
    void finish(boolean isPermissionGranted, boolean needPermission);
}
