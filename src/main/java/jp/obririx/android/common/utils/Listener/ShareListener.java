/*
 * Callback interface whose single method receives a string named pkg when sharing closes.
 */
package jp.obririx.android.common.utils.Listener;

public interface ShareListener {
    public void onClose(String pkg);
}
