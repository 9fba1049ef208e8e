/*
 * Exposes Valdelix SDK operations to Unity through one shared instance, and reports each outcome
 * as a string through UnityPlayer.UnitySendMessage to the gameObject and function that the caller
 * names. String arguments from Unity are turned into SDK enums by ToEnvironment, ToAdModel and
 * ToAdVerticalAlign. Each of these falls back to a default and logs errors when it gets an unknown
 * name. Screen, ad-area, interstitial and own-ad touch requests are posted to the activity's UI
 * thread and report through an UnityValdelixPluginListener. initialize and the status and count
 * queries call the SDK on the caller's thread with inline handlers. The verbose level drives this
 * class's error logging and is copied into each listener when that listener is created.
 */
package jp.obririx.unity.valdelix.plugin;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import jp.valdelix.sdk.valdelix.ValdelixNetwork;
import jp.valdelix.sdk.common.ValdelixConsts.AdModel;
import jp.valdelix.sdk.common.ValdelixConsts.AdVerticalAlign;
import jp.valdelix.sdk.common.ValdelixConsts.Environment;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.recommend.RecommendNetwork;
import jp.valdelix.sdk.reward.RewardNetwork;

/**
 * Bridge called from Unity that forwards each request to the Valdelix SDK and reports results
 * back through UnitySendMessage, using the gameObject and function names supplied by the caller.
 */
public class UnityValdelixPlugin {
    
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static UnityValdelixPlugin instance = null;
    
    /**
     * Serves as the SDK context, as the target of runOnUiThread, and, through toString, as the log
     * tag in logE.
     */
    private Activity mainActivity   = null;
    /**
     * Error logging threshold: logE writes only when it is 1 or more, so 0 or a negative value
     * silences it. Each listener receives its own copy of this int when it is built.
     */
    private int verbose = 1;
    /**
     * Passed to openAdArea, closeAdArea and setAdAreaVisible; no shown method assigns it after it
     * is initialised to null, so all three calls receive the same value.
     */
    private ViewGroup parentView = null;


    
    public UnityValdelixPlugin(Activity activity) {
        mainActivity = activity;
    }
    
    /**
     * Later calls return the first instance and ignore their activity argument, so the plugin
     * stays bound to the activity given first.
     */
    public static UnityValdelixPlugin getInstance(Activity activity) {
        if(instance == null) {
            instance = new UnityValdelixPlugin(activity);
        }
        return instance;
    }
    
    /**
     * Valdelix SDK初期化
     * 
     * @param appliId Valdelix アプリID
     * @param environment 設定値：jp.valdelix.sdk.common.ValdelixConsts.Environment のvalueCode
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void initialize(
            final String appliId,
            final String environment,
            final String gameObjectName,
            final String functionName
    ) {
        // Resolved before the SDK call; an unrecognised code string logs errors and initialises
        // against SANDBOX rather than failing.
        Environment env = ToEnvironment(environment);
        
        // The handler sends either the literal "success" or a decimal error code to the same
        // gameObject and function, so the Unity side must tell them apart by content.
        ValdelixNetwork.initialize(mainActivity, appliId, env, new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object object) {
                unitySendMessage(gameObjectName, functionName, "success");
            }
            
            @Override
            public void onFailure(Throwable e) {
                logE("Valdelix Initialize failed.");
                logE("### Exception = " + e.toString());
                // Any Throwable that is not an ValdelixException is reported as the generic
                // unexpected-error code.
                int errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
                if(e instanceof ValdelixException) {
                    errorCode = ((ValdelixException)e).getErrorCodeValue();
                }
                final String mesg = Integer.toString(errorCode);
                unitySendMessage(gameObjectName, functionName, mesg);
            }
        });
    }
    
    /**
     * Valdelix SDK レジューム
     * 
     */
    public void resume() {
        logD("resume");
        ValdelixNetwork.resume();
    }
    
    /**
     * Applilinkに設定するユーザIDを設定
     */
    public void setUserId(final String userId) {
        logD("setUserId: " + userId);
        ValdelixNetwork.setUserId(userId);
    }
    

    //
    // おすすめ
    //
    
    /**
     * おすすめを開く
     * 
     * @param adModelName jp.valdelix.sdk.common.ValdelixConsts.AdModel の名称の文字列
     * @param location 広告配信枠位置判断パラメーター
     */
    public void openRecommendList(
            final String adModelName,
            final String location,
            final String gameObjectName,
            final String functionName
    ) {
        // Listener creation, model lookup and the SDK call all run inside the posted Runnable on
        // the UI thread, and this method returns before the screen opens. Passing true makes the
        // listener forward "opened" along with "closed" and the error codes.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                
                AdModel adModel = ToAdModel(adModelName);
                RecommendNetwork.openAdScreen(mainActivity, null, adModel, location, listener);
            }
        });
    }
    
    /**
     * おすすめアイコンの配信状態を取得
     *  
     * @param adModelName jp.valdelix.sdk.common.ValdelixConsts.AdModel の名称の文字列
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void isEnableRecommendBanner(
            final String adModelName,
            final String gameObjectName,
            final String functionName
    ) {
        AdModel adModel = ToAdModel(adModelName);
        // Called directly on the caller's thread, unlike the methods that open screens.
        RecommendNetwork.getAdStatus(adModel, new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object object) {
                // Starts as "failed" so that a reply is still sent for a non-Integer result or for
                // any value other than 0 or 1; for example, 2 logs an error and sends "failed".
                String strResult = "failed";
                if(object instanceof Integer) {
                    final Integer result = (Integer)object;
                    // A null result cannot reach this unboxing, because instanceof is false for
                    // null.
                    switch(result) {
                        case 0:
                            strResult = "off";
                            break;
                        case 1:
                            strResult = "on";
                            break;
                        default:
                            logE("isEnableBannerAction result=default");
                            break;
                    }
                }
                unitySendMessage(gameObjectName, functionName, strResult);
            }
            
            @Override
            public void onFailure(Throwable e) {
                logE("Is Enable Recommend Banner failed.");
                logE("### Exception = " + e.toString());
                int errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
                if(e instanceof ValdelixException) {
                    errorCode = ((ValdelixException)e).getErrorCodeValue();
                }
                final String mesg = Integer.toString(errorCode);
                unitySendMessage(gameObjectName, functionName, mesg);
            }
        });
    }
    
    /**
     * おすすめ未読件数取得
     *  
     * @param adModelName jp.valdelix.sdk.common.ValdelixConsts.AdModel の名称の文字列
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void getRecommendUnreadCount(
            final String adModelName,
            final String location,
            final String gameObjectName,
            final String functionName
    ) {
        AdModel adModel = ToAdModel(adModelName);
        RecommendNetwork.getUnreadCount(adModel, location, new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object object) {
                logD("onSuccess");
                if(object instanceof Integer) {
                    int count = (Integer) object;
                    // A count of 3 is sent as "success=3"; the prefix separates it from a failure,
                    // which sends a bare error code.
                    unitySendMessage(gameObjectName, functionName, "success="+Integer.toString(count));
                } else {
                    logE("Unread Count is not Integer!");
                    // A non-Integer or null result is reported as zero unread, not as a failure.
                    unitySendMessage(gameObjectName, functionName, "success=0");
                }
            }
            
            @Override
            public void onFailure(Throwable e) {
                logE("Unread Count get failed.");
                logE("### Exception = " + e.toString());
                int errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
                if(e instanceof ValdelixException) {
                    errorCode = ((ValdelixException)e).getErrorCodeValue();
                }
                final String mesg = Integer.toString(errorCode);
                unitySendMessage(gameObjectName, functionName, mesg);
            }
        });
    }


    /**
     * おすすめアイコン表示
     */
    public void openRecommendAdArea(
            final String adModelName,
            final String location,
            final int ml, final int mt, final int mr, final int mb,
            final String valign,
            final String gameObjectName,
            final String functionName
    ) {
        // Posted to the UI thread like the other view-opening calls, so the method returns before
        // the area is shown.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                
                // The arguments fill Rect(left, top, right, bottom), so ml=10, mt=20, mr=0, mb=0
                // gives a left margin of 10 and a top margin of 20.
                final Rect margin = new Rect(ml, mt, mr, mb);
                final AdModel adModel = ToAdModel(adModelName);
                // An unknown or null alignment name logs errors and falls back to MIDDLE.
                final AdVerticalAlign adVerticalAlign = ToAdVerticalAlign(valign);
                RecommendNetwork.openAdArea(mainActivity, parentView, null, margin, adModel, location, adVerticalAlign, listener);
            }
        });
    }
    
    /**
     * Passes the same activity and parentView values that openRecommendAdArea uses.
     */
    public void closeRecommendAdArea() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                RecommendNetwork.closeAdArea(mainActivity, parentView);
            }
        });
    }
    
    public void setRecommendAdAreaVisible(final int status) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Any positive status shows the area, while 0 and negative values hide it, so -1
                // behaves like 0.
                final boolean visible = (status > 0) ? true : false;
                RecommendNetwork.setAdAreaVisible(mainActivity, parentView, visible);
            }
        });
    }
    

    //
    // おすすめインタースティシャル
    //
    
    /**
     * おすすめインタースティシャル表示
     * 
     * @param location 広告配信枠位置判断パラメーター
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void openRecommendInterstitial(
            final String location,
            final String gameObjectName,
            final String functionName
    ) {
        // Posted to the UI thread; every listener event for this interstitial goes to the named
        // gameObject and function.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                
                RecommendNetwork.openInterstitial(mainActivity, location, listener);
            }
        });
    }
    
    /**
     * おすすめ動画インタースティシャル表示
     * 
     * @param location 広告配信枠位置判断パラメーター
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void openRecommendInterstitialMovie(
            final String location,
            final String gameObjectName,
            final String functionName
    ) {
        // Same flow as openRecommendInterstitial; this listener also forwards "movieFinished" and
        // the sound start and finish events when the SDK calls them.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                
                RecommendNetwork.openInterstitialMovie(mainActivity, location, listener);
            }
        });
    }
    
    
    //
    // リワード
    //
    
    /**
     * リワードを開く
     * 
     * @param location 広告配信枠位置判断パラメーター
     */
    public void openRewardList(
            final String location,
            final String gameObjectName,
            final String functionName
    ) {
        // Unlike openRecommendList, no ad model is converted here; only the location is passed to
        // the SDK.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                
                RewardNetwork.openAdScreen(mainActivity, null, location, listener);
            }
        });
    }
    
    /**
     * リワードアイコンの配信状態を取得
     *  
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void isEnableRewardBanner(
            final String gameObjectName,
            final String functionName
    ) {
        // Same reply mapping as isEnableRecommendBanner: 0 sends "off", 1 sends "on", any other
        // value sends "failed", and a failure sends the error code.
        RewardNetwork.getAdStatus(new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object object) {
                String strResult = "failed";
                if(object instanceof Integer) {
                    final Integer result = (Integer)object;
                    switch(result) {
                        case 0:
                            strResult = "off";
                            break;
                        case 1:
                            strResult = "on";
                            break;
                        default:
                            logE("isEnableBannerAction result=default");
                            break;
                    }
                }
                unitySendMessage(gameObjectName, functionName, strResult);
            }
            
            @Override
            public void onFailure(Throwable e) {
                logE("Is Enable Reward Banner failed.");
                logE("### Exception = " + e.toString());
                int errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
                if(e instanceof ValdelixException) {
                    errorCode = ((ValdelixException)e).getErrorCodeValue();
                }
                final String mesg = Integer.toString(errorCode);
                unitySendMessage(gameObjectName, functionName, mesg);
            }
        });
    }
    
    /**
     * リワード全インストール済み取得
     *  
     * @param gameObjectName 完了通知を送信するSendMessageのgameObject名
     * @param functionName 完了通知を送信するSendMessageのfunction名
     */
    public void getRewardInstallableFlag(
            final String gameObjectName,
            final String functionName
    ) {
        RewardNetwork.getAllInstallFlg(new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object object) {
                String strResult = "failed";
                // This result arrives as a String, not an Integer, and is parsed before the
                // switch. For a non-numeric string, Integer.valueOf throws NumberFormatException
                // out of onSuccess, so no reply is sent.
                if(object instanceof String) {
                    final Integer result = Integer.valueOf((String)object);
                    switch(result) {
                        // The mapping is reversed compared with the status methods: "0" sends
                        // "yes" and "1" sends "no".
                        case 0:
                            strResult = "yes";
                            break;
                        case 1:
                            strResult = "no";
                            break;
                        default:
                            logE("getRewardInstallableFlag result=failed");
                            break;
                    }
                }
                unitySendMessage(gameObjectName, functionName, strResult);
            }
            
            @Override
            public void onFailure(Throwable e) {
                logE("Get Reward Installbale Flag failed.");
                logE("### Exception = " + e.toString());
                int errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR.getValue();
                if(e instanceof ValdelixException) {
                    errorCode = ((ValdelixException)e).getErrorCodeValue();
                }
                final String mesg = Integer.toString(errorCode);
                unitySendMessage(gameObjectName, functionName, mesg);
            }
        });
    }
    
    
    /**
     * Calls the SDK directly, with no listener and no reply to Unity.
     */
    public void showOwnAd(
            final String adLocation,
            final String appli_id_to,
            final String creativeId
    ) {
        logD("showOwnAd");
        RecommendNetwork.showOwnAd(adLocation, appli_id_to, creativeId);
    }
    
    public void touchOwnAd(
            final String adLocation,
            final String appli_id_to,
            final String creativeId,
            final String gameObjectName,
            final String functionName
    ) {
        // Unlike showOwnAd, this call needs the activity, runs on the UI thread and reports
        // through a listener.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                logD("touchOwnAd");
                UnityValdelixPluginListener listener = new UnityValdelixPluginListener(
                        gameObjectName, functionName, true, verbose);
                RecommendNetwork.touchOwnAd(mainActivity, adLocation, appli_id_to, creativeId, listener);
            }
        });
    }

    /**
     * Affects logE here and every listener created afterwards; listeners that already exist keep
     * the value they were built with.
     */
    public void setVerbose(final int v) {
        logD("setVerbose: " + v);
        verbose = v;
    }
    
    /**
     * Matches only the decimal form of each valueCode. A name such as "RELEASE" therefore does not
     * match and yields SANDBOX after logging errors, and null also falls through to SANDBOX.
     */
    private Environment ToEnvironment(String environmentName) {
        Environment env = Environment.SANDBOX;
        
        if(Integer.toString(Environment.RELEASE.getValueCode()).equals(environmentName)) {
            env = Environment.RELEASE;
        } else if(Integer.toString(Environment.SANDBOX.getValueCode()).equals(environmentName)) {
            env = Environment.SANDBOX;
        } else {
            logE("Environment '" + environmentName + "' not found.");
            logE("Please check function parameter.");
        }
        
        return env;
    }
    
    /**
     * Matching is exact and case-sensitive, so "square" falls to the default AREA_RECTANGLE with
     * error logs; "RECTANGLE" and any unknown name give the same model.
     */
    private AdModel ToAdModel(String adModelName) {
        AdModel adModel = AdModel.AREA_RECTANGLE;
        
        if("RECTANGLE".equals(adModelName)) {
            adModel = AdModel.AREA_RECTANGLE;
        } else if("SQUARE".equals(adModelName)) {
            adModel = AdModel.AREA_SQUARE;
        } else if("LIST".equals(adModelName)) {
            adModel = AdModel.LIST;
        } else if("PERMANENT".equals(adModelName)) {
            adModel = AdModel.PERMANENT;
        } else if("REWARDVIEW".equals(adModelName)) {
            adModel = AdModel.REWARDVIEW;
        } else if("INTERSTITIAL".equals(adModelName)) {
            adModel = AdModel.INTERSTITIAL;
        } else {
            logE("AdModel '" + adModelName + "' not found.");
            logE("Please check function parameter.");
        }
        
        return adModel;
    }
    
    /**
     * Case-sensitive like ToAdModel, so "bottom" yields MIDDLE and logs errors.
     */
    private AdVerticalAlign ToAdVerticalAlign(String adVerticalAlignName) {
        AdVerticalAlign adVerticalAlign = AdVerticalAlign.MIDDLE;
        
        if("TOP".equals(adVerticalAlignName)) {
            adVerticalAlign = AdVerticalAlign.TOP;
        } else if("MIDDLE".equals(adVerticalAlignName)) {
            adVerticalAlign = AdVerticalAlign.MIDDLE;
        } else if("BOTTOM".equals(adVerticalAlignName)) {
            adVerticalAlign = AdVerticalAlign.BOTTOM;
        } else {
            logE("AdVerticalAlign '" + adVerticalAlignName + "' not found.");
            logE("Please check function parameter.");
        }
        
        return adVerticalAlign;
    }

    /**
     * Unlike the listener's sender, this passes the names through without checking them for null
     * or empty values.
     */
    private void unitySendMessage(String gameObjectName, String functionName, String mesg) {
        logD("UnityCampaignNetwork.unitySendMessage to " + gameObjectName + "::" + functionName + "('" + mesg + "')");
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, mesg);
    }

    // デバッグログは出力しない
    private void logD(String mesg) {
    }
    
    /**
     * Log entries are tagged with the activity's toString value.
     */
    private void logE(String mesg) {
        if(verbose >= 1) {
            Log.e(mainActivity.toString(), mesg);
        }
    }

    
}
