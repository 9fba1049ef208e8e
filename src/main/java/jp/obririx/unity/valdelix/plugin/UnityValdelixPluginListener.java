/*
 * Receives WebView lifecycle callbacks from the Valdelix SDK and forwards each one as a string to
 * one Unity gameObject and function fixed at construction. Normal events send fixed words such as
 * "closed", "loaded" or "movieFinished". Error callbacks send the decimal error code, preferring
 * the code carried by a ValdelixException. The "opened" event is sent only when the listener was
 * built with isListen true, and nothing is sent when either target name is null or empty.
 */
package jp.obririx.unity.valdelix.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixListenerContainer;
import jp.valdelix.sdk.common.ValdelixWebViewListener4;

/**
 * Applilinkネイティブプラグインリスナー
 */
public class UnityValdelixPluginListener implements ValdelixWebViewListener4 {

    private String gameObjectName = null;
    private String functionName   = null;
    /**
     * Gates onOpened only; the three-argument constructor leaves it false, so that form reports
     * every event except "opened".
     */
    private boolean isListenOpened= false;
    /**
     * Copied from the plugin at construction; logError writes only when it is 1 or more.
     */
    private int verbose = 1;
    
    public UnityValdelixPluginListener(String gobjName, String funcName, int v) {
        this.gameObjectName = gobjName;
        this.functionName   = funcName;
        this.isListenOpened = false;
        this.verbose = v;
    }
    
    public UnityValdelixPluginListener(String gobjName, String funcName, boolean isListen, int v) {
        this.gameObjectName = gobjName;
        this.functionName   = funcName;
        this.isListenOpened = isListen;
        this.verbose = v;
    }

    /**
     * WebViewがオープンしたら
     */
    public void onOpened(ValdelixListenerContainer container) {
        logDebug("### Listener WebView Opened. (" + isListenOpened + ")");
        if(isListenOpened) {
            unitySendMessage("opened");
        }
    }

    /**
     * WebViewがクローズしたら
     */
    public void onClosed(ValdelixListenerContainer container) {
        logDebug("### Listener WebView Closed.");
        unitySendMessage("closed");
    }

    /**
     * WebViewが閉じた時にエラーが発生したら
     */
    public void onClosedWithError(ValdelixListenerContainer container, int errorCode,
            String description) {
        // The description is only logged; Unity receives just the errorCode, so a code of 5 is
        // sent as "5".
        logError("### Listener WebView ClosedWithError.");
        logError("### errorCode   = " + Integer.toString(errorCode));
        logError("### description = " + description);
        
        String mesg = Integer.toString(errorCode);
        unitySendMessage(mesg);
    }

    /**
     * WebViewをオープン失敗時に呼ばれます. 例外の本体はThrowableです。
     */
    public void onFailedOpen(ValdelixListenerContainer container, int errorCode,
            String description, Throwable e) {
        logError("### Listener WebView FailedOpen.");
        logError("### Exception = " + e.toString());
        // An ValdelixException's own code overrides the errorCode argument. Otherwise the
        // argument is used as given.
        if(e instanceof ValdelixException) {
            errorCode = ((ValdelixException)e).getErrorCodeValue();
        }
        
        String mesg = Integer.toString(errorCode);
        unitySendMessage(mesg);
    }

    /**
     * WebViewで失敗が発生したら
     */
    public void onFailed(ValdelixListenerContainer container, int errorCode,
            String description, Throwable e) {
        // Same code override as onFailedOpen, but its log lines go through logDebug, whose body is
        // empty, so this path writes no log.
        logDebug("### Listener WebView onFailed.");
        logDebug("### Exception = " + e.toString());
        if(e instanceof ValdelixException) {
            errorCode = ((ValdelixException)e).getErrorCodeValue();
        }
        
        String mesg = Integer.toString(errorCode);
        unitySendMessage(mesg);
    }
    
    @Override
    public void onLoaded(ValdelixListenerContainer container) {
        logDebug("### Listener WebView onLoaded.");
        unitySendMessage("loaded");
    }

    @Override
    public void onSoundUseStarted(ValdelixListenerContainer container) {
        logDebug("### Listener WebView onSoundUseStarted.");
        unitySendMessage("soundUseStarted");
    }

    @Override
    public void onSoundUseFinished(ValdelixListenerContainer container) {
        logDebug("### Listener WebView onSoundUseFinished.");
        unitySendMessage("soundUseFinished");
    }

    @Override
    public void onMovieFinished(ValdelixListenerContainer container) {
        logDebug("### Listener WebView onMovieFinished.");
        unitySendMessage("movieFinished");
    }

    private void unitySendMessage(String mesg) {
        logDebug("UnityRewardNetwork.unitySendMessage to " + gameObjectName + "::" + functionName + "('" + mesg + "')");
        // Both names must be non-null and non-empty, so a listener built with empty names sends
        // nothing for any event.
        if((gameObjectName != null) && (functionName != null)) {
            if(!gameObjectName.equals("") && !functionName.equals("")) {
                UnityPlayer.UnitySendMessage(gameObjectName, functionName, mesg);
            }
        }
    }

    // デバッグログは出力しない
    private void logDebug(String mesg) {
    }
    
    private void logError(String mesg) {
        if(verbose >= 1) {
            // The tag is this listener's toString value.
            Log.e(this.toString(), mesg);
        }
    }

}
