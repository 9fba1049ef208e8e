/*
 * Turns navigations inside ad and recommendation web views into native actions and reports each
 * page's lifecycle to a listener container. shouldOverrideUrlLoading parses every URL with
 * java.net.URI. It watches the app-index URL for a country-code change, and handles "ext-app"
 * links on port 80: close, send (posts tracking data, then loads a target URL), changeDest, movie,
 * and launch-app or open-store. onReceivedError, onPageStarted and onPageFinished share a failure
 * flag, which decides whether the failure callback or the opened/loaded callbacks fire. A progress
 * bar, built lazily once setIsActivityView has been called, is shown while each page loads.
 */
package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.adview.ValdelixAdViewCore;
import jp.valdelix.sdk.common.adview.ValdelixAdViewInterstitial;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.adview.ValdelixAdViewScreen;
import jp.valdelix.sdk.common.adview.ValdelixAdViewUtils;
import jp.valdelix.sdk.common.network.ValdelixHttpClient;
import jp.valdelix.sdk.common.network.ValdelixHttpJsonResponseHandler;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.util.Adid;
import jp.valdelix.sdk.common.util.LogUtils;
import jp.valdelix.sdk.common.util.Utils;
import jp.valdelix.sdk.recommend.RecommendNetwork;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Activity and one container. Its error fields hold the state of the page
 * currently loading, so a page's events are expected in the order started, then any error, then
 * finished.
 */
public class ValdelixWebViewClient extends WebViewClient {
    /**
     * Used to start external activities, to post work to the UI thread and to find the content
     * view that hosts the progress bar.
     */
    private Activity _activity;
    /**
     * May be null; every callBack helper below checks for null, so with no container all listener
     * callbacks become no-ops.
     */
    private ValdelixListenerContainer _container;;
    /**
     * Set only by setIsActivityView and never reset; while true, every page start builds or shows
     * the progress bar and every page finish hides it.
     */
    private boolean isactivity = false;
    /**
     * Set by onReceivedError, cleared by onPageStarted and read by onPageFinished, so an error on
     * one page does not mark the next page as failed.
     */
    private boolean mIsFailure = false;
    private int mErrorCode;
    /**
     * The description from the last onReceivedError; onPageFinished wraps it in the exception
     * passed to OnFailedOpen.
     */
    private String mErrorDescription;
    /**
     * Holds the first bar given to setProgressBar; later calls are ignored while this is non-null.
     */
    private ProgressBar pbar=null;
    
    public ValdelixWebViewClient(Activity activity, ValdelixListenerContainer container) {
        _activity = activity;
        _container = container;
    }
    
    /**
     * OnOpened()のコールバックを呼ぶ
     */
    protected void callBackOnOpened() {
        // Each callBack helper below follows this pattern: log, then forward to the container only
        // if it is non-null.
        if (_container != null) {
            LogUtils.debug("### ValdelixWebViewClient: call OnOpened()");
            _container.OnOpened();
        }
    }
    
    /**
     * OnFailedOpen()のコールバックを呼ぶ
     * @param e
     */
    protected void callBackOnFailedOpen(Throwable e) {
        if (_container != null) {
            LogUtils.debug("### ValdelixWebViewClient: call OnFailedOpen()");
            _container.OnFailedOpen(e);
        }
    }
    
    /**
     * OnClosed()のコールバックを呼ぶ
     */
    protected void callBackOnClosed() {
        if (_container != null) {
            LogUtils.debug("### ValdelixWebViewClient: call OnClosed()");
            _container.OnClosed();
        }
    }
    
    /**
     * OnClosedWithError()のコールバックを呼ぶ
     * @param errorCode
     * @param description
     */
    protected void callBackOnClosedWithError(int errorCode, String description) {
        if (_container != null) {
            LogUtils.debug("### ValdelixWebViewClient: call OnClosedWithError()");
            _container.OnClosedWithError(errorCode, description);
        }
    }
    
    
    /**
     * OnLoaded()のコールバックを呼ぶ
     */
    protected void callBackOnLoaded() {
        if (_container != null) {
            LogUtils.debug("### ValdelixWebViewClient: call OnLoaded()");
            _container.OnLoaded();
        }
    }
    
    
    
    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself; returning false lets it
        // load normally.
        LogUtils.debug("### webview client: shouldOverrideUrlLoading: " + url);
        URI uri;
        // A URL that java.net.URI rejects is logged and returns false, so the WebView still tries
        // to load it.
        try {
            uri = new URI(url);
        } catch (URISyntaxException e1) {
            LogUtils.printStackTrace(e1);
            // 無視
            return false;
        }
        
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String query = uri.getQuery();
        String path = uri.getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1, path.length());
        }
        // URI.getPort returns -1 when no port is written, so the ext-app branch below only matches
        // URLs that state ":80" explicitly.
        int port = uri.getPort();
        LogUtils.debug("### webview client: scheme: " + scheme);
        LogUtils.debug("### webview client: host: " + host);
        LogUtils.debug("### webview client: query: " + query);
        LogUtils.debug("### webview client: path: " + path);
        LogUtils.debug("### webview client: port: " + port);
        // Stays false for the app-index branch and for any URL outside the custom scheme, so those
        // pages load normally.
        boolean isStopLoading = false;
        
        // ネイティブ推薦の場合
        if (ValdelixAdViewOwn.IsInitialize() && (url.indexOf(ValdelixApiUrl.URL.RECOMMEND_L2_APP_INDEX.getUrl()) >= 0)) {
            if (query != null) {
                String[] params = query.split("&");
                String countryCode = null;
                for (String param : params) {
                    // Any parameter containing the key matches. The value is the text after the
                    // key plus "=", so "country_code=JP" gives "JP", and a later matching
                    // parameter overwrites an earlier one.
                    if (param.indexOf("country_code") >= 0) {
                        int startIndex = param.indexOf("country_code") + "country_code=".length();
                        countryCode = param.substring(startIndex);
                    }
                }
                // l2-app-index で、パラメーターcountry_codeが切り替わったらネイティブ広告のキャッシュを削除する
                if(countryCode != null && countryCode.length() >= 1 && !countryCode.equals(ValdelixSettings.getCountryCode())) {
                    changeDest();
                }
            }
        } else if ("valdelix".equals(scheme) && "ext-app".equals(host) && port == 80) {
            // Matches "close" and any "close/..." path. Core ad views close themselves, while any
            // other view only fires OnClosed to the listener.
            if (path.equals("close") || path.startsWith("close/")) {
                LogUtils.debug("### webview client: ext-app/close により閉じられます");
                if (view instanceof ValdelixAdViewCore) {
                    ((ValdelixAdViewCore)view).close();
                } else {
                    callBackOnClosed();
                }
                isStopLoading = true;
            } else {
                // The send action needs a query; without one, control falls through to the checks
                // below.
                if (path.equals("send") && query != null) {
                    // 以下、valdelix:ext-app/send/ の処理
                    String[] params = query.split("&");
                    
                    if (params != null) {
                        String _url = null;
                        String _suburl = null;
                        String ad_id_from = null;
                        String ad_id_to = null;
                        String is_sdk = null;
                        String ad_type = null;
                        String ad_model = null;
                        String system = null;
                        String impression_id = null;
                        String ad_location = null;
                        String appli_id_to = null;
                        String creative_id = null;
                        String display_number = null;
                        String incentive_type = null;
                        String install_flg = null;
                        
                       
                        // Every parameter is tested against every key, so one parameter whose text
                        // contains several key names sets each of those variables.
                        for (String param : params) {
                            
                            if (param.indexOf("url") >= 0 && param.indexOf("url") < 3) {
                                int startIndex = param.indexOf("url") + "url=".length();
                                _url = param.substring(startIndex);
                            }
                            if (param.indexOf("suburl") >= 0) {
                                int startIndex = param.indexOf("suburl") + "suburl=".length();
                                _suburl = param.substring(startIndex);
                            }
                            if (param.indexOf("ad_id_from") >= 0) {
                                int startIndex = param.indexOf("ad_id_from") + "ad_id_from=".length();
                                ad_id_from = param.substring(startIndex);
                            }
                            if (param.indexOf("ad_id_to") >= 0) {
                                int startIndex = param.indexOf("ad_id_to") + "ad_id_to=".length();
                                ad_id_to = param.substring(startIndex);
                            }
                            if (param.indexOf("is_sdk") >= 0) {
                                int startIndex = param.indexOf("is_sdk") + "is_sdk=".length();
                                is_sdk = param.substring(startIndex);
                            }
                            if (param.indexOf("ad_type") >= 0) {
                                int startIndex = param.indexOf("ad_type") + "ad_type=".length();
                                ad_type = param.substring(startIndex);
                            }
                            if (param.indexOf("ad_model") >= 0) {
                                int startIndex = param.indexOf("ad_model") + "ad_model=".length();
                                ad_model = param.substring(startIndex);
                            }
                            if (param.indexOf("system") >= 0) {
                                int startIndex = param.indexOf("system") + "system=".length();
                                system = param.substring(startIndex);
                            }
                            if (param.indexOf("impression_id") >= 0) {
                                int startIndex = param.indexOf("impression_id") + "impression_id=".length();
                                impression_id = param.substring(startIndex);
                            }
                            if (param.indexOf("ad_location") >= 0) {
                                int startIndex = param.indexOf("ad_location") + "ad_location=".length();
                                ad_location = param.substring(startIndex);
                            }
                            if (param.indexOf("appli_id_to") >= 0) {
                                int startIndex = param.indexOf("appli_id_to") + "appli_id_to=".length();
                                appli_id_to = param.substring(startIndex);
                            }
                            if (param.indexOf("creative_id") >= 0) {
                                int startIndex = param.indexOf("creative_id") + "creative_id=".length();
                                creative_id = param.substring(startIndex);
                            }
                            if (param.indexOf("display_number") >= 0) {
                                int startIndex = param.indexOf("display_number") + "display_number=".length();
                                display_number = param.substring(startIndex);
                            }
                            if (param.indexOf("incentive_type") >= 0) {
                                int startIndex = param.indexOf("incentive_type") + "incentive_type=".length();
                                incentive_type = param.substring(startIndex);
                            }
                            if (param.indexOf("install_flg") >= 0) {
                                int startIndex = param.indexOf("install_flg") + "install_flg=".length();
                                install_flg = param.substring(startIndex);
                            }
                        }
                        _url = _url + "?ad_id_from="+ad_id_from;
                        _url = _url + "&ad_id_to="+ad_id_to;
                        _url = _url + "&is_sdk="+is_sdk;
                        _url = _url + "&ad_type="+ad_type;
                        _url = _url + "&ad_model="+ad_model;
                        
                        // Form fields posted to _suburl; a key absent from the query is still
                        // added, with a null value.
                        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                        parameters.add(new BasicNameValuePair("system", system));
                        parameters.add(new BasicNameValuePair("ad_type", ad_type));
                        parameters.add(new BasicNameValuePair("impression_id", impression_id));
                        parameters.add(new BasicNameValuePair("ad_model", ad_model));
                        parameters.add(new BasicNameValuePair("ad_location", ad_location));
                        parameters.add(new BasicNameValuePair("appli_id_to", appli_id_to));
                        parameters.add(new BasicNameValuePair("creative_id", creative_id));
                        parameters.add(new BasicNameValuePair("display_number", display_number));
                        parameters.add(new BasicNameValuePair("incentive_type", incentive_type));
                        parameters.add(new BasicNameValuePair("install_flg", install_flg));
                        
                        final WebView targetView = view;
                        final String targetUrl = _url;
                        // Every outcome (success with the expected code, success with another
                        // code, unreadable JSON, or request failure) ends by loading targetUrl, so
                        // the response only affects what is logged.
                        ValdelixHttpJsonResponseHandler jsonhandler = new ValdelixHttpJsonResponseHandler() {
                            @Override
                            protected void onSuccess(JSONObject response) {
                                try {
                                    // The error_code is compared with a fixed string only to
                                    // choose between the success and error log lines.
                                    if("100000000".equals(response.getString("error_code"))) {
                                        LogUtils.debug("########## Success : AN-3 Success. ##########");
                                        LogUtils.debug(response.toString(4));
                                    } else {
                                        LogUtils.debug("########## Error 1 : AN-3 Error. ##########");
                                        LogUtils.debug(response.toString(4));
                                    }
                                    targetView.loadUrl(targetUrl);
                                } catch (JSONException e) {
                                    LogUtils.debug("########## Error 2 : AN-3 Error. ##########");
                                    LogUtils.printStackTrace(e);
                                    targetView.loadUrl(targetUrl);
                                }
                            }
                            @Override
                            protected void onFailure(Throwable e, JSONObject errorResponse) {
                                LogUtils.debug("########## Error 3 : AN-3 Error. ##########");
                                if (errorResponse != null) {
                                    LogUtils.debug(errorResponse.toString());
                                    LogUtils.printStackTrace(e);
                                }
                                targetView.loadUrl(targetUrl);
                            }
                        };
                        ValdelixHttpClient client = ValdelixHttpClient.getValdelixHttpClientInstance(ValdelixConstsForSDK.SdkType.SDK_RECOMMEND);
                        client.post(_suburl, parameters, jsonhandler);
                        LogUtils.debug("### webview client: ext-app/send open URL : " + _url);
                        
                        // Loading is stopped at once; the target page is loaded later by the
                        // response handler, after the post completes.
                        return true;
                    }
                }
                // URI.getPath excludes the fragment, so with "#changeDest" the path alone is
                // decoded again with URLDecoder and loaded as the new URL, after the native-ad
                // cache has been reset.
                if(url.indexOf("#changeDest") > 0) {
                    changeDest();
                	try {
                        String _subUrl = URLDecoder.decode(path, "utf-8");
                        LogUtils.debug("### webview client: changeDest open URL : " + _subUrl);
                        view.loadUrl(_subUrl);
                        return true;
                	} catch (UnsupportedEncodingException e) {
                		// utf-8 は常にサポートされるため到達しない
                	}
                }
                // The movie action hands the whole query string to the video activity together
                // with the container's listener, and stops the current load.
                if (path.equals("movie") && query != null) {
                    RecommendNetwork.openVideoActivty(_activity, query, _container.getWebViewListener());
                    isStopLoading = true;
                } else {
                    // Any remaining ext-app path is treated as a destination: an installed app is
                    // launched when possible, otherwise the decoded path is opened, normally a
                    // store page.
                    if (query != null) {
                        String[] params = query.split("&");
                        if (params != null) {
                            boolean isInstalled = false;
                            String default_package = null;
                            String ad_id_from = null;
                            String country_code = null;
                            String category_id = null;
                            String ad_type = null;
                            String launch_class = null;
                            
                            // ストアリンク以外の場合で必要なオプションは(ad_id_from, category_id)
                            for (String param : params) {
                                // isInstalled becomes true if any parameter containing this key
                                // names an installed package; it is never set back to false.
                                if (param.indexOf("default_package") >= 0) {
                                    int startIndex = param.indexOf("default_package") + "default_package=".length();
                                    default_package = param.substring(startIndex);
                                    
                                    if (Utils.isInstalledAppli(default_package)) {
                                        isInstalled = true;
                                    }
                                }
                                if (param.indexOf("ad_id_from") >= 0) {
                                    int startIndex = param.indexOf("ad_id_from") + "ad_id_from=".length();
                                    ad_id_from = param.substring(startIndex);
                                }
                                if (param.indexOf("country_code") >= 0) {
                                    int startIndex = param.indexOf("country_code") + "country_code=".length();
                                    country_code = param.substring(startIndex);
                                }
                                if (param.indexOf("category_id") >= 0) {
                                    int startIndex = param.indexOf("category_id") + "category_id=".length();
                                    category_id = param.substring(startIndex);
                                }
                                if (param.indexOf("ad_type") >= 0) {
                                    int startIndex = param.indexOf("ad_type") + "ad_type=".length();
                                    ad_type = param.substring(startIndex);
                                }
                                if (param.indexOf("launch_class") >= 0) {
                                    int startIndex = param.indexOf("launch_class") + "launch_class=".length();
                                    launch_class = param.substring(startIndex);
                                }
                            }
                            
                            // A direct launch needs a package, a launch class and an installed
                            // app. If ad_id_from and category_id are also given, they are not
                            // recorded on this path.
                            if (!TextUtils.isEmpty(default_package) && !TextUtils.isEmpty(launch_class) && isInstalled) {
                                try {
                                    // アプリが存在した場合の動作
                                    LogUtils.debug("### webview client: インストール済なので起動します : " + launch_class);
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(default_package, launch_class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Resolving first means that an activity which is missing or
                                    // not exported raises ActivityNotFoundException before any
                                    // start is attempted.
                                    ActivityInfo activityInfo = intent.resolveActivityInfo(_activity.getPackageManager(), 0);
                                    if (activityInfo == null || !activityInfo.exported) {
                                        throw new ActivityNotFoundException(launch_class);
                                    }
                                    _activity.startActivity(intent);
                                    // ValdelixAdViewScreen is tested before ValdelixAdViewCore, so
                                    // a view that is both gets the Screen close.
                                    if (view instanceof ValdelixAdViewScreen) {
                                        ((ValdelixAdViewScreen)view).close();
                                    } else if (view instanceof ValdelixAdViewCore) {
                                        ((ValdelixAdViewCore)view).close();
                                    }
                                } catch (ActivityNotFoundException e) {
                                    LogUtils.printStackTrace(e);
                                } catch (Exception e) {
                                    LogUtils.printStackTrace(e);
                                }
                                // Returns true even when the launch failed and was only logged, so
                                // this path never falls through to opening the store.
                                return true;
                            } else if (!TextUtils.isEmpty(ad_id_from) && !TextUtils.isEmpty(category_id)) {
                                // Adid クラスにより広告データの書き込みを行う
                                Adid adid = new Adid(ValdelixConstsForSDK.SdkType.SDK_RECOMMEND);
                                // Records the ad id data for later use, then continues to the
                                // store launch below.
                                adid.writeAdId(ad_id_from, country_code, category_id, ad_type);
                            }
                        }
                    }
                    
                    try {
                        LogUtils.debug("### webview client: ストアに移動します" + path);
                        // The path is decoded with URLDecoder and opened as a browsable VIEW
                        // intent. setComponent(null) leaves the choice of handling app to the
                        // system.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(path, "utf-8")));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        _activity.startActivity(intent);
                        if (view instanceof ValdelixAdViewScreen) {
                            ((ValdelixAdViewScreen)view).close();
                        } else if (view instanceof ValdelixAdViewCore) {
                            ((ValdelixAdViewCore)view).close();
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                    // Loading is stopped whether or not the store intent started, because any
                    // exception above is only logged.
                    isStopLoading = true;
                }
            }
        }
        
        return isStopLoading;
    }
    
    /**
     * キャッシュのクリアを行う
     */
    private void changeDest() {
        // Called both when the app-index country code changes and for "#changeDest" links. It
        // drops all in-memory and JSON-cached native ad data and then starts a rebuild whose
        // result is ignored.
        LogUtils.debug("### webview client: change country_code");
        ValdelixAdViewOwn.clearAllData();
        ValdelixAdViewOwn.removeJsonCache();

        ValdelixNetworkHandler _handler = new ValdelixNetworkHandler() {
            @Override public void onSuccess(Object response) {
            }
            @Override public void onFailure(Throwable e) {
            }
        };
        RecommendNetwork.makeNativeAdDataCache(_handler);
    }
    
    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The failure flag is cleared for each new page, so only errors raised during this page's
        // load reach onPageFinished.
        mIsFailure = false;
        if (view instanceof ValdelixAdViewCore) {
        	
			final ValdelixAdViewCore webView = (ValdelixAdViewCore) view;
			// The load-complete flag is cleared at once on this thread, while showing the view's
			// own progress bar is posted to the UI thread.
			webView.setLoadComplete(false);
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	webView.setProgressBarVisible();
                }
            });
        }
        // Activity 表示の時のプログレスバーの初期化
        if(isactivity){
        	// After the first call creates and registers a bar, initprogressbar does nothing, so
        	// later pages keep using that same bar.
        	initprogressbar();
        }
        LogUtils.debug("# onPageStarted: " + url);
    }
    
    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Activity 表示の時
        if (isactivity) {
        	// Hides only the progress bar this client created or was given; the core view's own
        	// bar is hidden further down.
        	setProgressBarInvisible();
        }
        
        if (mIsFailure) {
            // エラーページ処理
            LogUtils.debug("### webview client: onPageFinished: エラーページ処理をします: " + url);

            // On a failed load, OnFailedOpen receives the description recorded by onReceivedError.
            // Core views then close without their close callback, and neither OnOpened nor
            // OnLoaded fires.
            callBackOnFailedOpen(new ValdelixException(mErrorDescription));
            LogUtils.debug("### onPageFinished: View を閉じます");
            if (view instanceof ValdelixAdViewCore) {
                ((ValdelixAdViewCore)view).closeWithoutCallback();
            }
            
        } else {
            // Custom-scheme URLs never fire OnOpened. When a listener is present, a cancelled
            // container also suppresses it.
            if (!url.startsWith("valdelix:")) {
                if (_container != null && _container.getWebViewListener() != null)  {
                    if (!_container.isCanceled()) {
                        callBackOnOpened();
                    }
                } else {
                    callBackOnOpened();
                }
            }
            if (view instanceof ValdelixAdViewCore) {
            	final ValdelixAdViewCore webView = (ValdelixAdViewCore) view;
                // The view updates and the OnLoaded callback are posted to the UI thread, so they
                // may run after onPageFinished has returned.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setLoadComplete(true);
                        webView.setNowVisibility();
                        webView.setProgressBarInvisible();
                        //アプリメインのActivityに埋め込む場合、全面表示物などを前面に表示
                        if (webView instanceof ValdelixAdViewInterstitial) {
                            // Interstitials are always brought to the front. Other full-screen
                            // views are brought forward only when the scan below finds nothing
                            // that should stay on top.
                            webView.bringAdViewToFront();
                        } else if (webView.isFullScreen()) {
                            boolean isBringToFront = true;
                            List<ValdelixAdViewCore> adViewList = ValdelixAdViewUtils.getAllAdViewStack();
                            // Any full-screen entry in the stack that has focus blocks the move. A
                            // screen view also yields to any full-screen interstitial. The first
                            // match ends the scan.
                            for (ValdelixAdViewCore adView : adViewList) {
                                if (adView.isFullScreen() && adView.isFocused()) {
                                    isBringToFront = false;
                                    break;
                                } else if (adView.isFullScreen() && ((webView instanceof ValdelixAdViewScreen)
                                            && (adView instanceof ValdelixAdViewInterstitial))) {
                                    isBringToFront = false;
                                    break;
                                }
                            }
                            if (isBringToFront) {
                                webView.bringAdViewToFront();
                            }
                        }
                        // リスナーのコールバック
                        if (_container != null && _container.getWebViewListener() != null && !_container.isCanceled()) {
                            callBackOnLoaded();
                        }
                    }
                });
            }

            LogUtils.debug("### webview client: onPageFinished: " + url);
        }

    }
    
    /* (非 Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only the state is recorded here; the callback and closing wait for onPageFinished, which
        // reads these fields.
        mIsFailure = true;
        mErrorCode = errorCode;
        mErrorDescription = description;
        LogUtils.debug("### webview client: onReceivedError: " + description);
    }
    public void setProgressBar(ProgressBar pb) {
    	// The first bar given wins, so one built by initprogressbar is not replaced by a later
    	// call.
    	if(pbar==null){
    		pbar=pb;
    	}
    }
    public void setProgressBarVisible() {
    	setProgressBarVisibility(View.VISIBLE);
    }
    public void setProgressBarInvisible() {
    	setProgressBarVisibility(View.INVISIBLE);
    }
    private void setProgressBarVisibility(int v) {
    	// With no bar registered, showing and hiding the bar are no-ops.
    	if(pbar != null){
    		pbar.setVisibility(v);
    	}
    }
    /**Activity 表示として扱い、ページ読み込み時にプログレスバーを表示させる **/
    public void setIsActivityView() {
        // Call this before the first page starts so that the first onPageStarted builds and shows
        // the bar.
        isactivity = true;
    }
      
    /**プログレスバーの初期設定**/
    public void initprogressbar() {
    	// Builds the bar only while none is registered: it adds a full-size RelativeLayout over
    	// the Activity's content view and puts a spinner centred in it. If the content view is not
    	// found, nothing is built, and the next page start tries again.
    	ViewGroup p = null;
    	int i = 0;
    	if (pbar == null) {
    		if (i == 0) {
    			p = (ViewGroup) this._activity.findViewById(android.R.id.content);
    		}
    		if (p != null) {
    			final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    			final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(MP, MP);
    			RelativeLayout layout2 = new RelativeLayout(_activity);
    			p.addView(layout2, layoutParam);    			
    			ProgressBar _pbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyle);
    			_pbar.setLayoutParams(new ViewGroup.LayoutParams(WC, WC));
    			RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(WC, WC);
    			layoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    			layout2.addView(_pbar, layoutParam1);    			
    			// Raised within its layout and then registered and shown, so onPageFinished can
    			// hide it through setProgressBarInvisible.
    			_pbar.bringToFront();
    			setProgressBar(_pbar);
				setProgressBarVisible();
    		}
    	}
    }
}
