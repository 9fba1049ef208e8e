/*
 * Callbacks for a WebView: its creation, a boolean answer before each URL loads, then load start,
 * failure and finish.
 */
package jp.obririx.unity.nativeUtils.Listener;

import jp.obririx.android.common.utils.WebView;

public interface WebViewListener {
    void created(WebView webview);

    boolean shouldStartLoading(String url);

    void onLoadStarted(String url);

    void didFailLoading(int error, String message);

    void didFinishLoading(String url);
}
