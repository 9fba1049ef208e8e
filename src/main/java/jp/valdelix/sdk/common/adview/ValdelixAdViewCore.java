/*
 * Shows ad pages in a WebView for the reward or recommend SDK type, either embedded in a caller's
 * layout or handed to ValdelixWebViewActivity through an intent. openAdArea and openAdAreaNative
 * switch to the UI thread, add this view and an overlay with a centered progress bar to the given
 * parent, then call openWebView or openWebViewNative. Both push the view onto a per-type stack in
 * ValdelixAdViewUtils and wait through ValdelixMutex until the SDK reports it is initialized.
 * openWebView then wraps the ad page URL as an encoded rturl inside a login request, while
 * openWebViewNative starts a ValdelixSession and loads the given URL directly. The isClosed flag,
 * set by closeWithoutCallback, is checked at several points so a view closed while waiting never
 * loads, and results reach the listener container as OnOpened, OnFailedOpen, OnClosed and similar
 * callbacks.
 */
package jp.valdelix.sdk.common.adview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConsts.AdModel;
import jp.valdelix.sdk.common.ValdelixConsts.AdVerticalAlign;
import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixCore;
import jp.valdelix.sdk.common.ValdelixErrors.ErrorCode;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixListenerContainer;
import jp.valdelix.sdk.common.ValdelixMutex;
import jp.valdelix.sdk.common.ValdelixMutexCheckHandler;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.ValdelixWebViewClient;
import jp.valdelix.sdk.common.ValdelixWorks;
import jp.valdelix.sdk.common.network.ValdelixConnectionUtils;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.network.ValdelixSession;
import jp.valdelix.sdk.common.util.EncryptionUtils;
import jp.valdelix.sdk.common.util.LogUtils;
import jp.valdelix.sdk.common.util.Utils;
import jp.valdelix.sdk.recommend.RecommendNetworkCore;
import jp.valdelix.sdk.reward.RewardNetworkCore;

import org.apache.http.message.BasicNameValuePair;

public class ValdelixAdViewCore extends WebView {

    /**
     * Popup dismissed and cleared in closeWithoutCallback when it is non-null.
     */
    protected PopupWindow _popup;

    /**
     * Last visibility requested through setVisibility, replayed by setNowVisibility once loading
     * is complete.
     */
    private int mNowVisible = View.VISIBLE;
    /**
     * While false, setVisibility only records the request, so the view stays GONE as set in the
     * constructor.
     */
    private boolean loadComplete = false;

    /**
     * Read by onKeyUp: when true, the back key closes the view and the event is consumed.
     */
    protected boolean _closeOnBackKey = false;
    protected boolean _isFullScreen = false;
    /**
     * Set just before a load and read and reset by loadRequestURL to hide the vertical scroll bar
     * for interstitials.
     */
    protected boolean _isInterstital = false;
    /**
     * Orientation restored on close; null leaves the activity's requested orientation unchanged.
     */
    protected Integer _orientation = null;

	/**
	 * Progress bar created by openAdAreaMain or openAdAreaMainNative; the show and hide helpers do
	 * nothing while it is null.
	 */
	private ProgressBar pbar = null;
	/**
	 * Set once by closeWithoutCallback and never reset, so every later load step on this instance
	 * stops early.
	 */
	private boolean isClosed = false;


    /**
     * SDKの種類
     */
    protected ValdelixConstsForSDK.SdkType _sdkType;

    /**
     * アクティビティ
     */
    protected Activity _activity;

    /**
     * リスナー
     */
    protected ValdelixListenerContainer _container;

    protected ValdelixAdViewCore _thisInstance;

    /**
     * コンストラクタ。
     *
     */
    public ValdelixAdViewCore(Activity activity, SdkType sdkType, ValdelixListenerContainer container) {
        // The activity is the WebView context and also the target of every runOnUiThread call and
        // of the orientation restore.
        super(activity);
        // インスタンスを保持
        _sdkType = sdkType;
        _activity = activity;
        _container = container;
		_thisInstance = this;

        // Calls the superclass directly because the overridden setVisibility would only record
        // GONE while loadComplete is false; mNowVisible therefore stays VISIBLE for
        // setNowVisibility to apply later.
        super.setVisibility(View.GONE);

    }

    /**
     * Open通知
     */
    protected void callBackOnOpened() {
        // With no container, the callback is skipped silently; the other callBack methods below
        // follow the same rule.
        if (_container != null) {
            LogUtils.debug( "### ValdelixAdViewCore: call OnOpened()" );
            _container.OnOpened();
        }
    }

    /**
     * Open失敗通知
     */
    protected void callBackOnFailedOpen(Throwable e) {
        if (_container != null) {
            LogUtils.debug( "### ValdelixAdViewCore: call OnFailedOpen()" );
            _container.OnFailedOpen(e);
        }
    }

    /**
     * Close通了
     */
    protected void callBackOnClosed() {
        if (_container != null) {
            LogUtils.debug( "### ValdelixAdViewCore: call OnClosed()" );
            _container.OnClosed();
        }
    }

	/**
     * Close error通了
     */
    protected void callBackOnClosedWithError(int errorCode, String description) {
        if (_container != null) {
            LogUtils.debug( "### ValdelixAdViewCore: call OnClosedWithError()" );
            _container.OnClosedWithError(errorCode, description);
        }
    }

	/**
     * Load終了通了
     */
    protected void callBackOnLoaded() {
        if (_container != null) {
            LogUtils.debug( "### ValdelixAdViewCore: call OnLoaded()" );
            _container.OnLoaded();
        }
    }

    /**
     * ValdelixListenerContainerを返す
     */
    public ValdelixListenerContainer getValdelixListenerContainer() {
        return _container;
    }

    /**
     * 戻るキーでクローズを設定する
     * 戻るキーでWebviewを閉じる場合は _webView.setCloseOnBackKey(true); を呼ぶ
     * ValdelixAdViewCore#onKeyUpは #setCloseOnBackKeyの状態で処理を変化させる
     */
    protected void setCloseOnBackKey(boolean flag) {
        _closeOnBackKey = flag;
    }

    /**
     * 戻るキーでクローズを取得する
     */
    protected boolean getCloseOnBackKey() {
        return _closeOnBackKey;
    }

    /**
     * 全画面表示かどうかを設定する
     */
    protected void setIsFullScreen(boolean flag) {
        _isFullScreen = flag;
    }

    /**
     * 全画面表示かどうかを返す
     */
    public boolean isFullScreen() {
        return _isFullScreen;
    }

    /**
     * インタースティシャルかどうかを設定する
     */
    protected void setIsInterstital(boolean flag) {
        _isInterstital = flag;
    }

    /**
     * インタースティシャルかどうかを返す
     */
    public boolean isInterstital() {
        return _isInterstital;
    }

    /**
     * Stores the orientation that closeWithoutCallback passes back to the activity.
     */
    protected void saveOrientation(Integer orientation) {
    	this._orientation = orientation;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled. For every other key, and for the back key when closing is
        // off, the method returns false without calling super, so the event goes on to the parent.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            LogUtils.debug( "### ValdelixAdViewCore: backkey up" );
            // 戻るキーで閉じる設定になっているかチェック
            if (getCloseOnBackKey()) {
                LogUtils.debug( "### ValdelixAdViewCore: closed by backkey up" );
                // close fires OnClosed after removing the view; returning true stops the activity
                // from also handling the back key.
                close();
                return true;
            } else {
                LogUtils.debug( "### ValdelixAdViewCore: backkey up to parent" );
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Whenever focus is lost, the view makes itself focusable again and asks for focus back,
        // falling back to requestFocusFromTouch when requestFocus returns false; super is not
        // called.
        if (!focused) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            if (!requestFocus()) {
                requestFocusFromTouch();
            }
        }
    }

    @Override
    protected int computeHorizontalScrollRange () {
        // Reports no horizontal scroll extent, which matches the disabled horizontal scroll bar in
        // loadRequestURL.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisibility(int visibility) {
        // Until the load completes, the request is only remembered; for example,
        // setVisibility(VISIBLE) before setLoadComplete(true) leaves the view GONE.
        if (loadComplete) {
            super.setVisibility(visibility);
        }
        mNowVisible = visibility;
    }

    /**
     * 読み込み終了
     * @param complete
     */
    public void setLoadComplete(boolean complete) {
        // Does not apply any visibility by itself; setNowVisibility must be called afterwards to
        // show the stored state.
        loadComplete = complete;
    }

    /**
     * 現在の表示タイプに変更
     */
    public void setNowVisibility(){
        setVisibility(mNowVisible);
    }

	/**
	 * Progressバー設定
	 */
	public void setProgressBar(ProgressBar pb) {
		this.pbar = pb;
	}

	/**
	 * Progressバー表示
	 */
	public void setProgressBarVisible() {
		setProgressBarVisibility(View.VISIBLE);
	}

	/**
	 * Progressバー非表示
	 */
	public void setProgressBarInvisible() {
		setProgressBarVisibility(View.INVISIBLE);
	}

	/**
	 * Progressバーの表示状態を設定
	 */
	private void setProgressBarVisibility(int v) {
		if(pbar != null) {
			pbar.setVisibility(v);
		}
	}

    /**
     * Webview表示を最前面にして、ボタンなどがタッチできないときに使う
     */
    public void bringAdViewToFront() {
        // Does nothing unless the view is full screen; it raises the parent and then this view,
        // and reclaims focus the same way onFocusChanged does.
        if ( isFullScreen() ) {
            ViewGroup parent = (ViewGroup)this.getParent();
            parent.bringToFront();
            this.bringToFront();
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            if (!this.requestFocus()) {
                this.requestFocusFromTouch();
            }
        }
    }

    /**
     * 広告ビューを閉じます。
     */
    public void close (){
        LogUtils.debug( "### ValdelixAdViewCore: close called" );
        // Tears down the view first and only then notifies the listener, so OnClosed arrives after
        // the view is removed from the stack.
        closeWithoutCallback();
        // イベント
        callBackOnClosed();

    }

    /**
     * 広告ビューを閉じます。(コールバックなし)
     */
    public void closeWithoutCallback() {

		// Set first so pending init or network handlers see the closed state; the view is then
		// removed from the per-type stack in ValdelixAdViewUtils.
		isClosed = true;

        // AdViewスタック情報から除去
        ValdelixAdViewUtils.adViewStackRemove(_sdkType, this);

        LogUtils.debug( "### ValdelixAdViewCore: closeWithoutCallback called" );

        // 保存した画面の向きに戻す
        if (_orientation != null){
            // Restores the orientation given to saveOrientation, if any.
            _activity.setRequestedOrientation(_orientation);
        }

        final ValdelixAdViewCore core = this;
        // runOnUiThread runs the block at once on the UI thread or posts it there, so this method
        // can be reached from the handler and mutex callbacks below.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the parent, not this view, from its own parent, so the whole container
                // goes at once, including the overlay layout and progress bar that openAdAreaMain
                // added beside this view.
                ViewGroup p = (ViewGroup)core.getParent();
                if ( p != null ) {
                    ViewGroup pp = (ViewGroup)p.getParent();
                    if ( pp != null ) {
                        pp.removeView(p);
                    }
                }

                // PopUp
                if ( _popup != null ) {
                    // An IllegalArgumentException from dismiss is ignored, and the field is
                    // cleared so a second close skips the popup.
                    try {
                        _popup.dismiss();
                    } catch ( IllegalArgumentException e ) {
                        // ignore
                    }
                    _popup = null;
                }
            }
        });

        // AdViewを最前面に戻す
        ValdelixAdViewUtils.bringAdViewToFront();

    }

    /**
     * WebView読み込み（インターネット接続で必要なことをすべて行う）
     */
    public void openWebView(
        final AdModel adModel,
        final String adLocation,
        final AdVerticalAlign vAlign
    ) {

        // In openWebView this handler is called directly from the init wait below, not from a
        // network request, so its result argument is not used.
        final ValdelixNetworkHandler appliListHandler = new ValdelixNetworkHandler() {

			public void onSuccess(Object result) {

                // The view may have been closed while waiting for initialization.
                if ( isClosed != true ) {

                    List<BasicNameValuePair> params = null;
                    String url = null;
                    AdModel adModelh = adModel;

                    // Parameters come from makeRecoomendUrl or makeRewardUrl by SDK type; the
                    // reward type also drops the ad model so no ad_model parameter is sent.
                    if ( ValdelixAdViewCore.this._sdkType == ValdelixConstsForSDK.SdkType.SDK_RECOMMEND ) {
                        params = makeRecoomendUrl();
                    }

                    if ( ValdelixAdViewCore.this._sdkType == ValdelixConstsForSDK.SdkType.SDK_REWARD ) {
                        params = makeRewardUrl();
                        adModelh = null;
                    }

                    // Takes the url entry out of the list so it becomes the base of the query
                    // string instead of a parameter; only the first url entry is used.
                    for ( int i = 0 ; i < params.size() ; i++ ) {
                        BasicNameValuePair param = params.get(i);
                        if ( param.getName().equals("url") ) {
                            url = param.getValue();
                            params.remove(i);
                            break;
                        }
                    }

                    // Without a base URL the open fails with VALDELIX_UNEXPECTED_ERROR, and the
                    // view closes without OnClosed.
                    if ( url == null ) {
                        LogUtils.debug( "ValdelixAdViewCore: unset url" );
                        callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                        closeWithoutCallback();
                        return;
                    }

                    if( params == null ){
                        params = new ArrayList<BasicNameValuePair>();
                    }

                    // ad_location
                    if ( !TextUtils.isEmpty(adLocation) ) {
                        // Added only when adLocation is non-null and non-empty.
                        params.add(new BasicNameValuePair("ad_location", adLocation));
                    }

                    // ad_model
                    if ( adModelh != null ) {
                        params.add(new BasicNameValuePair("ad_model", adModelh.getAdModelString()));
                    }

                    // vertical_align
                    if ( vAlign != null ) {
                        // The alignment is sent as the numeric value from getAlign.
                        params.add(new BasicNameValuePair("vertical_align", String.valueOf(vAlign.getAlign())));
                    }

                    // Checked again right before building the request, in case close happened
                    // during the steps above.
                    if (isClosed) {
                        LogUtils.debug("ValdelixAdViewCore: already closed");
                        return;
                    }

                    LogUtils.debug( "-- ValdelixAdViewCore call API --" );
                    LogUtils.debug( "url      :" + url );
                    LogUtils.debug( "params   :" + params.toString());

                    // Builds url?name=value&... with each value passed through Uri.encode, then
                    // drops the last character; for url U and params [is_sdk=1] this gives
                    // U?is_sdk=1& and then U?is_sdk=1, and with no params U? becomes just U.
                    StringBuilder fUrl = new StringBuilder(url);
                    fUrl.append("?");
                    for (BasicNameValuePair nvp : params){
                        fUrl.append(nvp.getName());
                        fUrl.append("=");
                        fUrl.append(Uri.encode(nvp.getValue()));
                        fUrl.append("&");
                    }
                    fUrl.deleteCharAt(fUrl.length()-1);
                    LogUtils.debug( "rturl    :" + fUrl );

                    String rtUrl = "";
                    try {
                        // Encodes the whole page URL so it can travel as one parameter value,
                        // turning ?, = and & into %3F, %3D and %26; UTF-8 is a charset every Java
                        // platform must support.
                        rtUrl = URLEncoder.encode(fUrl.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.printStackTrace(e);
                    }
                    LogUtils.debug( "rturl-enc:" + rtUrl );

                    String loginUrl;
                    // The login endpoint depends on the SDK type; any other type fails with
                    // VALDELIX_UNEXPECTED_ERROR and closes without OnClosed.
                    if (ValdelixAdViewCore.this._sdkType == SdkType.SDK_REWARD) {
                        loginUrl = ValdelixApiUrl.URL.REWARD_RA1_LOGIN.getUrl();
                    } else if (ValdelixAdViewCore.this._sdkType == SdkType.SDK_RECOMMEND) {
                        loginUrl = ValdelixApiUrl.URL.RECOMMEND_LA1_LOGIN.getUrl();
                    } else {
                        LogUtils.debug( "ValdelixAdViewCore: Unknown SDK" );
                        callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                        closeWithoutCallback();
                        return;
                    }

			        String _udid = ValdelixSettings.getUdid();
			        String _userid = ValdelixSettings.getUserId();
                    // Login parameters are built by ValdelixSession from the stored udid and user
                    // id plus rtUrl, and rturl is then added to them.
                    List<BasicNameValuePair> parameters = ValdelixSession.makeLoginParams(ValdelixAdViewCore.this._sdkType, _udid, _userid, rtUrl);
                    parameters.add(new BasicNameValuePair("rturl", rtUrl));

                    final String fLoginUrl = loginUrl;
                    final List<BasicNameValuePair> fparameters = parameters;

                    // Records whether this is an interstitial so loadRequestURL can hide the
                    // vertical scroll bar.
                    if ( adModel == AdModel.INTERSTITIAL ) {
                        setIsInterstital(true);
                    } else {
                        setIsInterstital(false);
                    }
                    // The WebView is configured and loaded on the UI thread, as Android requires
                    // for WebView calls.
                    _activity.runOnUiThread(new Runnable(){
                        public void run() {
                            loadRequestURL(fLoginUrl, fparameters);
                        }
                    });

                    return;

                } else {
                    LogUtils.debug("ValdelixAdViewCore: already closed");
                }
            }
            // Failure reports OnFailedOpen and closes without OnClosed.
            public void onFailure(Throwable e) {
                callBackOnFailedOpen(e);
                closeWithoutCallback();
            }
        };

        // check asks Utils.isSDKInitialized. A true status continues the open unless the view is
        // already closed, and a false status fails with VALDELIX_NEED_TO_INITIALIZE. This view is
        // pushed onto the per-type stack before the wait begins.
        ValdelixMutexCheckHandler InitProcessCheckHandler = new ValdelixMutexCheckHandler() {
            @Override
            public void onFinish(boolean status) {
                if ( status ) {
                    if (isClosed) {
                        LogUtils.debug("ValdelixAdViewCore: already closed");
                    } else {
                        appliListHandler.onSuccess(status);
                    }
                } else {
                    callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
                    closeWithoutCallback();
                }

            }
            @Override
			public boolean check() {
                return Utils.isSDKInitialized();
            }
        };

        // type別AdViewcore待ち行列にcoreを保持する
        ValdelixAdViewUtils.adViewStackPush( _sdkType, this );

        // SDKの初期化完了を待つ
        ValdelixMutex.WaitFor( null, InitProcessCheckHandler );

    }

    /**
     * WebView読み込み
     */
    @SuppressLint({ "NewApi", "InlinedApi", "SetJavaScriptEnabled" })
    protected void loadRequestURL(String url, List<BasicNameValuePair> params) {
        // A new client is created on every load and gets the same activity and listener container.
        ValdelixWebViewClient client = new ValdelixWebViewClient(_activity, _container);
        this.setWebViewClient(client);

        // Transparent, so the parent layout shows through any empty areas of the page.
        setBackgroundColor(Color.TRANSPARENT);

        this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        this.setVerticalScrollbarOverlay(true);
        this.setHorizontalScrollBarEnabled(false);
        // The interstitial flag is consumed here, so a later load shows the vertical bar setting
        // unchanged unless the flag is set again before it.
        if ( isInterstital() ) {
            this.setVerticalScrollBarEnabled(false);
            setIsInterstital(false);
        }

        // Software rendering is used on API 11 and above.
        if ( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT ) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = getSettings();
        // Turns on database and DOM storage, enables JavaScript and lets scripts open windows
        // without a user gesture.
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// When a combined install_ad_id_list entry is matched, it is removed and re-added as one
		// install_ad_id_list[] entry per non-empty id; for a;;b that gives entries a and b, and if
		// several entries match, only the last one is used.
		BasicNameValuePair ad_id_obj = null;
		if(params != null){
			for(BasicNameValuePair pm : params){
				if(pm.getName() == "install_ad_id_list"){
					ad_id_obj = pm;
				}
			}
			params.remove(ad_id_obj);
		}
		if(ad_id_obj != null){
			String[] ad_id_list = ad_id_obj.getValue().split(";");
			for(String ad_id : ad_id_list){
				if(ad_id != null && !ad_id.equals("") && params != null){
					params.add(new BasicNameValuePair("install_ad_id_list[]", ad_id));
				}
			}
		}

        StringBuilder sbUrl = ValdelixConnectionUtils.makeURL(url, false, params);

        LogUtils.debug( "webview: " + sbUrl.toString() );
        this.loadUrl(sbUrl.toString());

    }

    /**
     * WebView表示
     */
    public void openAdArea(
        final ViewGroup parent,
        final Rect r,
        final AdModel adModel,
        final String adLocation,
        final AdVerticalAlign vAlign
    ) {

        // Views are created and added on the UI thread; the actual work is in openAdAreaMain.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                openAdAreaMain(parent, r, adModel,adLocation, vAlign);
            }
        });

    }

    private void openAdAreaMain(
        final ViewGroup parent,
        Rect r,
        AdModel adModel,
        String adLocation,
        AdVerticalAlign vAlign
    ) {
        // マージン
        if (r == null) {
            // The rect's fields are used as margins, not coordinates; for example,
            // Rect(10,20,10,0) gives 10 px on each side, 20 px at the top and none at the bottom,
            // and null means no margins.
            r = new Rect(0,0,0,0);
        }
        int marginLeft = r.left;
        int marginTop = r.top;
        int marginRight = r.right;
        int marginBottom = r.bottom;

        int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( MP, MP );
        layoutParam.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        // Focus is taken right away so that back-key events reach onKeyUp.
        parent.addView(this, layoutParam);
        parent.bringToFront();
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (!requestFocus()) {
            requestFocusFromTouch();
        }

        // Create the layout
        RelativeLayout layout2 = new RelativeLayout(_activity);
        // The overlay layout uses the same layout params as the WebView, so it covers the same
        // area, and it sits above the WebView because it is added later.
        parent.addView(layout2, layoutParam);

        // Create the progressbar
        ProgressBar pbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyle);
        pbar.setLayoutParams(new ViewGroup.LayoutParams(WC, WC));

        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams( WC, WC );
        // Centers the progress bar inside the overlay.
        layoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout2.addView(pbar, layoutParam1);
        pbar.bringToFront();
        // Stored so setProgressBarInvisible can hide it once the page is ready.
        setProgressBar(pbar);
        setProgressBarVisible();

        // Starts the init wait and load; this runs on the UI thread because openAdArea posted it
        // there.
        openWebView(adModel, adLocation, vAlign);

    }

    /**
     * Joins the installed ids into one semicolon-separated string, skipping null and empty ids,
     * then splits it again; for ids 7, empty and 9 this gives 7;9;, then install_ad_id_list[]=7,
     * install_ad_id_list[]=9, is_sdk=1 and finally the url entry that callers take back out.
     */
    public static List<BasicNameValuePair> makeRecoomendUrl(){
        String install_appli_list = "";
        List<String> installedAdidList = RecommendNetworkCore.getInstalledAdidList();
        Iterator<String> i = installedAdidList.iterator();
        while(i.hasNext()){
            String ad_id = i.next();
            if(ad_id != null && !ad_id.equals("")){
                install_appli_list += ad_id + ";";
            }
        }

        String url;
        url = ValdelixApiUrl.URL.RECOMMEND_L2_APP_INDEX.getUrl();

        List<BasicNameValuePair> params  = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(install_appli_list)) {
            String[] appli_id_list = install_appli_list.split(";");
            for(String appli_id : appli_id_list){
                if(appli_id != null && !appli_id.equals("")){
                    params.add(new BasicNameValuePair("install_ad_id_list[]", appli_id));
                }
            }
        }
        params.add(new BasicNameValuePair("is_sdk", "1"));
        params.add(new BasicNameValuePair("url", url));

        return params;
    }

    /**
     * Same pattern as makeRecoomendUrl but with appli_id_list[] entries and no is_sdk; for 3 and 5
     * the list is appli_id_list[]=3, appli_id_list[]=5 and url, and the empty ids left by split
     * are skipped.
     */
    public static List<BasicNameValuePair> makeRewardUrl(){
        String install_appli_list = "";
        List<String> installedList = RewardNetworkCore.getInstalledAppliIdList();
        for (int i = 0; i < installedList.size(); i++ ) {
            install_appli_list += installedList.get(i) + ";";
        }

        String url;
        url = ValdelixApiUrl.URL.REWARD_R3_APP_INDEX.getUrl();

        List<BasicNameValuePair> params  = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(install_appli_list)) {
            String[] appli_id_list = install_appli_list.split(";");
            for (String appli_id : appli_id_list) {
                if(appli_id != null && !appli_id.equals("")){
                    params.add(new BasicNameValuePair("appli_id_list[]", appli_id));
                }
            }
        }

        params.add(new BasicNameValuePair("url", url));

        return params;
    }

    //=========================================================================================
    //
    // ValdelixWebViewActivity
    //
    //=========================================================================================

    /**
     * 広告表示（アプリリンクのActivityで広告表示する場合のみ）
     */
    public void openActivity(
        final ViewGroup parent,
        final Rect r,
        final AdModel adModel,
        final String adLocation,
        final AdVerticalAlign vAlign
    ) {

        // Builds the same login request as openWebView, but runs at once with no init wait and no
        // stack push, and hands the URL to ValdelixWebViewActivity.
        if ( isClosed != true ) {

			Intent intent = new Intent(_activity, ValdelixWebViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the activity at
            // the top instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The request code is the key for the listener registration and the stored state
			// below, and for the result sent back to this activity.
			int requestCode = ValdelixWorks.getRequestCode();
            intent.putExtra("requestCode", requestCode);

            // Removes the shared-preference entry whose key is an encrypted form of the request
            // code.
            Utils.removeSharedPreferenceData( EncryptionUtils.encryptAES128("opened0519", "opened"+requestCode) );

            // 同じrequestCodeで呼ばれてもisOpenedがキャッシュされないようにする。
            ValdelixCore.deleteWebViewListener(requestCode);
            // Registers this view's container under the request code so the activity can report
            // back to it.
            ValdelixCore.setWebViewListener(requestCode, _container);

			// The activity receives the SDK type name so it knows which SDK it is serving.
			intent.putExtra("sdktype", _sdkType.getTypeName());

            List<BasicNameValuePair> params = null;
            String url = null;
            AdModel adModelh = adModel;

            // Parameter selection, url extraction and the added parameters below match
            // openWebView.
            if ( ValdelixAdViewCore.this._sdkType == ValdelixConstsForSDK.SdkType.SDK_RECOMMEND ) {
                params = makeRecoomendUrl();
            }

            if ( ValdelixAdViewCore.this._sdkType == ValdelixConstsForSDK.SdkType.SDK_REWARD ) {
                params = makeRewardUrl();
                adModelh = null;
            }

            for ( int i = 0 ; i < params.size() ; i++ ) {
                BasicNameValuePair param = params.get(i);
                if ( param.getName().equals("url") ) {
                    url = param.getValue();
                    params.remove(i);
                    break;
                }
            }

            if ( url == null ) {
                LogUtils.debug( "ValdelixAdViewCore: unset url" );
                callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                closeWithoutCallback();
                return;
            }

            // ad_location
            if ( !TextUtils.isEmpty(adLocation) ) {
                params.add(new BasicNameValuePair("ad_location", adLocation));
            }

            // ad_model
            if ( adModelh != null ) {
                params.add(new BasicNameValuePair("ad_model", adModelh.getAdModelString()));
            }

            // vertical_align
            if ( vAlign != null ) {
                params.add(new BasicNameValuePair("vertical_align", String.valueOf(vAlign.getAlign())));
            }

            if (isClosed) {
                LogUtils.debug("ValdelixAdViewCore: already closed");
                return;
            }

            LogUtils.debug( "-- ValdelixAdViewCore call API --" );
            LogUtils.debug( "url      :" + url );
            LogUtils.debug( "params   :" + params.toString());

            // The id-list splitting from loadRequestURL is done here instead, because these params
            // are built into rturl rather than loaded by loadRequestURL.
            BasicNameValuePair ad_id_obj = null;
            if(params != null){
                for(BasicNameValuePair pm : params){
                    if(pm.getName() == "install_ad_id_list"){
                        ad_id_obj = pm;
                    }
                }
                params.remove(ad_id_obj);
            }
            if(ad_id_obj != null){
                String install_ad_id_list = ad_id_obj.getValue();
                String[] ad_id_list = install_ad_id_list.split(";");
                for(String ad_id : ad_id_list){
                    if(ad_id != null && !ad_id.equals("") && params != null){
                        params.add(new BasicNameValuePair("install_ad_id_list[]", ad_id));
                    }
                }
            }

            // Same query string and encoding steps as openWebView; for example, U with [is_sdk=1]
            // becomes U?is_sdk=1 before encoding.
            StringBuilder fUrl = new StringBuilder(url);
            fUrl.append("?");
            for (BasicNameValuePair nvp : params){
                fUrl.append(nvp.getName());
                fUrl.append("=");
                fUrl.append(Uri.encode(nvp.getValue()));
                fUrl.append("&");
            }
            fUrl.deleteCharAt(fUrl.length()-1);
            LogUtils.debug( "rturl    :" + fUrl );

            String rtUrl = "";
            try {
                rtUrl = URLEncoder.encode(fUrl.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.printStackTrace(e);
            }
            LogUtils.debug( "rturl-enc:" + rtUrl );

            String loginUrl;
            if (ValdelixAdViewCore.this._sdkType == SdkType.SDK_REWARD) {
                loginUrl = ValdelixApiUrl.URL.REWARD_RA1_LOGIN.getUrl();
            } else if (ValdelixAdViewCore.this._sdkType == SdkType.SDK_RECOMMEND) {
                loginUrl = ValdelixApiUrl.URL.RECOMMEND_LA1_LOGIN.getUrl();
            } else {
                LogUtils.debug( "ValdelixAdViewCore: Unknown SDK" );
                callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                closeWithoutCallback();
                return;
            }

	        String _udid = ValdelixSettings.getUdid();
	        String _userid = ValdelixSettings.getUserId();
            List<BasicNameValuePair> parameters = ValdelixSession.makeLoginParams(ValdelixAdViewCore.this._sdkType, _udid, _userid, rtUrl);
            parameters.add(new BasicNameValuePair("rturl", rtUrl));

            // Unlike openWebView, the full login URL is built here and passed in the intent, and
            // ValdelixWebViewActivity loads it.
            StringBuilder sbUrl = ValdelixConnectionUtils.makeURL(loginUrl, false, parameters);

			// The activity reads the full login URL from the url extra.
			intent.putExtra("url", sbUrl.toString());

			LogUtils.debug("##### Start WebView Activity : " + sbUrl.toString());
			// The result comes back to the activity's onActivityResult with this request code.
			_activity.startActivityForResult(intent, requestCode);

        } else {
            LogUtils.debug("ValdelixAdViewCore: already closed");
            return;
        }

    }

    //=========================================================================================
    //
    // ネイティブ広告用
    //
    //=========================================================================================

    /**
     * ネイティブ広告表示
     */
    public void openAdAreaNative(
        final ViewGroup parent,
        final Rect r,
        final AdModel adModel,
        final String adLocation,
        final AdVerticalAlign vAlign,
        final String url
    ) {

        // Same as openAdArea, but the page URL is supplied by the caller.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                openAdAreaMainNative(parent, r, adModel, adLocation, vAlign, url);
            }
        });

    }

    /**
     * Lays out the WebView, overlay and progress bar the same way as openAdAreaMain.
     */
    private void openAdAreaMainNative(
        final ViewGroup parent,
        Rect r,
        AdModel adModel,
        String adLocation,
        AdVerticalAlign vAlign,
        String url
    ) {

        // マージン
        if (r == null) {
            r = new Rect(0,0,0,0);
        }
        int marginLeft = r.left;
        int marginTop = r.top;
        int marginRight = r.right;
        int marginBottom = r.bottom;

        int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( MP, MP );
        layoutParam.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        parent.addView(this, layoutParam);
        parent.bringToFront();
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (!requestFocus()) {
            requestFocusFromTouch();
        }

        // Create the layout
        RelativeLayout layout2 = new RelativeLayout(_activity);
        parent.addView(layout2, layoutParam);

        // Create the progressbar
        ProgressBar pbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyle);

        pbar.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));

        RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams( WC, WC );
        layoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout2.addView(pbar, layoutParam1);
        pbar.bringToFront();
        setProgressBar(pbar);
        setProgressBarVisible();

        // Set here because the native path has no login step where openWebView would set it;
        // loadRequestURL reads it.
        if ( adModel == AdModel.INTERSTITIAL ) {
            setIsInterstital(true);
        } else {
            setIsInterstital(false);
        }

        // Runs on the UI thread, posted by openAdAreaNative.
        openWebViewNative(adModel, adLocation, vAlign, url);

    }

    /**
     * WebView読み込み（ネイティブ広告用）
     */
    public void openWebViewNative(
        final AdModel adModel,
        final String adLocation,
        final AdVerticalAlign vAlign,
        final String url
    ) {

        // Called by the ValdelixSession started after initialization. Only the location, model and
        // alignment parameters are sent, and the given URL is loaded directly with no login
        // wrapping.
        final ValdelixNetworkHandler appliListHandler = new ValdelixNetworkHandler() {

            public void onSuccess(Object result) {

                // The view may have been closed while the session was starting.
                if (isClosed) {
                    LogUtils.debug("ValdelixAdViewCore: already closed");
                    return;
                }

                List<BasicNameValuePair> params = null;
                AdModel adModelh = adModel;

                // A null caller URL fails with VALDELIX_UNEXPECTED_ERROR, and the view closes
                // without OnClosed.
                if (url == null) {
                    LogUtils.debug( "ValdelixAdViewCore: unset url" );
                    callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                    closeWithoutCallback();
                    return;
                }

                if(params == null) {
                    params = new ArrayList<BasicNameValuePair>();
                }

                // ad_location
                if ( !TextUtils.isEmpty(adLocation) ) {
                    params.add(new BasicNameValuePair("ad_location", adLocation));
                }

                // ad_model
                if ( adModelh != null ) {
                    // Unlike openWebView, ad_model is sent for every SDK type.
                    params.add(new BasicNameValuePair("ad_model", adModelh.getAdModelString()));
                }

                // vertical_align
                if ( vAlign != null ) {
                    params.add(new BasicNameValuePair("vertical_align", String.valueOf(vAlign.getAlign())));
                }

                // Checked again right before scheduling the load.
                if (isClosed) {
                    LogUtils.debug("ValdelixAdViewCore: already closed");
                    return;
                }

                final List<BasicNameValuePair> fParams = params;

                LogUtils.debug( "-- ValdelixAdViewCore call API --" );
                LogUtils.debug( "url   :" + url );
                LogUtils.debug( "params:" + fParams.toString() );

                // Loaded on the UI thread; loadRequestURL applies the WebView settings and builds
                // the final URL.
                _activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadRequestURL(url, fParams);
                    }
                });

            }

            // Failure reports OnFailedOpen and closes without OnClosed.
            public void onFailure(Throwable e) {
                callBackOnFailedOpen(e);
                closeWithoutCallback();
            }

        };

        // Unlike openWebView, a successful wait starts a ValdelixSession, and that session calls
        // the handler above. The view is pushed onto the per-type stack before the wait.
        ValdelixMutexCheckHandler InitProcessCheckHandler = new ValdelixMutexCheckHandler() {
            @Override public void onFinish(boolean status) {
                if ( status ) {
                    if (isClosed) {
                        LogUtils.debug("ValdelixAdViewCore: already closed");
                    } else {
                        ValdelixSession session = new ValdelixSession(ValdelixAdViewCore.this._sdkType);
                        session.startSession(appliListHandler);
                    }
                } else {
                    callBackOnFailedOpen(new ValdelixException(ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
                    closeWithoutCallback();
                }
            }
            @Override public boolean check() {
                return Utils.isSDKInitialized();
            }
        };

        // type別AdViewcore待ち行列にcoreを保持する
        ValdelixAdViewUtils.adViewStackPush( _sdkType, this );

        // SDKの初期化完了を待つ
        ValdelixMutex.WaitFor( null, InitProcessCheckHandler );

    }

}
