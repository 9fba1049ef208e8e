package jp.obririx.android.common.utils;

/**
 * The web view that WebViewListener.created reports to Unity.
 */
public class WebView {
}
