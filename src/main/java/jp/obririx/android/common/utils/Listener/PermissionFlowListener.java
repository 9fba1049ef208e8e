/*
 * Callback interface whose single method receives two boolean flags when a permission flow
 * finishes.
 */
package jp.obririx.android.common.utils.Listener;

public interface PermissionFlowListener {
    public void finish(boolean isSuccess, boolean isFirstPermission);
}
