/*
 * Callback interface for web view events: a boolean hook before a load starts, then notices for
 * creation, load start, finish and failure.
 */
package jp.obririx.android.common.utils.Listener;

//Unityコールバック用インターフェース
public interface WebViewListener {

	public boolean shouldStartLoading(String url);
	public void created(jp.obririx.android.common.utils.WebView webview);
	public void onLoadStarted(String url);
	public void didFinishLoading(String url);
	public void didFailLoading(int errorCode, String description);
}
