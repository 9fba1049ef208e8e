/*
 * Sends analysis events to the analysis server as HTTP POST requests and reports each outcome
 * through a ValdelixNetworkHandler callback. The first boot, daily activity, reach point and user
 * ID events all go through postAnalysisData, which first asks Udid.createUdid for an identifier
 * and only then builds the parameters and posts. postFirstBootData and postDAUData keep encrypted
 * markers in the preferences held by the shared _work object, skip repeat sends with them, and
 * write them only after a successful response. showOwnAd and touchOwnAd build their parameters at
 * once but post only after waitForLogin reports a Boolean true for the given SDK type.
 */
package jp.valdelix.sdk.analysis;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixCore;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWorks;
import jp.valdelix.sdk.common.network.ValdelixHttpClient;
import jp.valdelix.sdk.common.network.ValdelixHttpJsonResponseHandler;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.util.EncryptionUtils;
import jp.valdelix.sdk.common.util.GoogleAdvertisingId;
import jp.valdelix.sdk.common.util.LogUtils;
import jp.valdelix.sdk.common.util.Udid;
import jp.valdelix.sdk.common.util.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of the networking core for SDK.<br>
 * Class containing core methods for network access to the analysis server.
 */

public class AnalysisNetworkCore extends ValdelixCore {

    /**
     * Constructor.
     */
    public AnalysisNetworkCore() {

        // Every instance gets its own ValdelixWorks, which holds the preferences store used by the
        // send-once and once-a-day checks below.
        _work = new ValdelixWorks();
        _sdkType = AnalysisNetworkConsts.sdkType;
        // The preferences store is chosen by the SDK type set on the line above, so these two
        // assignments must stay in this order.
        _work.setSharedPreferences(Utils.getSDKSharedPreferences(_sdkType));
    }

    /**
     * Initialize process.
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void initialize(final ValdelixNetworkHandler handler) {
        // No setup runs between the two log lines, and success with true is reported
        // synchronously, so the caller's handler runs before initialize returns.
        LogUtils.debug("########## analysis initialize started. ##########");

        LogUtils.debug("########## analysis initialize finished. ##########");

        // A null handler is allowed; nothing is reported then.
        if (handler != null) {
            handler.onSuccess(true);
        }
    }

    /**
     * Common processing method to access each analysis data API.
     * @param action_type The action type to register
     * @param result_id Impression ID
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void postAnalysisData(final AnalysisNetworkConsts.ActionType action_type, final String result_id, final ValdelixNetworkHandler handler) {

        // The request is deferred into this callback so that ValdelixSettings.getUdid(), read
        // inside onSuccess, sees the identifier that Udid.createUdid produced; the result object
        // passed to onSuccess is not used.
        final ValdelixNetworkHandler postAnalysisDataSubHandler = new ValdelixNetworkHandler() {

            @Override
            public void onSuccess(Object result) {

                // Parameter order is udid, action_type, the optional fields, then the UA
                // parameters. action_type is the enum code as a decimal string, so FIRST_BOOT
                // sends "1" and SET_USERID sends "14". With result_id null and no user ID set,
                // only udid, action_type, the UA parameters and, if one exists, udid_src are sent.
                List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                parameters.add(new BasicNameValuePair("udid", ValdelixSettings.getUdid()));
                parameters.add(new BasicNameValuePair("action_type", action_type.getCodeString()));
                if (!TextUtils.isEmpty(result_id)) {
                    parameters.add(new BasicNameValuePair("result_id", result_id));
                }
                // The user ID is sent only when ValdelixSettings holds a non-empty one, so every
                // event type carries it once it has been set.
                if (!TextUtils.isEmpty(ValdelixSettings.getUserId())) {
                    parameters.add(new BasicNameValuePair("user_id", ValdelixSettings.getUserId()));
                }

                // The Google advertising ID, when available, is sent under the udid_src name.
                if(!TextUtils.isEmpty(GoogleAdvertisingId.getAdId())){
                	parameters.add(new BasicNameValuePair("udid_src",GoogleAdvertisingId.getAdId()));
                }

                parameters.addAll(ValdelixSettings.getUaParamsPOST());

                // The client comes from getHttpClient(), inherited from ValdelixCore, whereas the
                // own-ad methods below fetch one per SDK type.
                ValdelixHttpClient client = getHttpClient();
                client.post(ValdelixApiUrl.URL.ANALYSIS_AN1_REGIST.getUrl(), parameters, new ValdelixHttpJsonResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject responseJson) {
                        try {

                            // A response counts as success only when status is true and error_code
                            // is exactly the string "100000000". If either check fails the caller
                            // gets VALDELIX_UNEXPECTED_ERROR; if a field is missing or has the
                            // wrong type, getBoolean or getString throws JSONException, and that
                            // exception itself goes to the caller.
                            if ( responseJson.getBoolean("status") && "100000000".equals( responseJson.getString("error_code") ) ) {

                                if (handler != null){
                                    // On success the caller receives null, not the response body.
                                    handler.onSuccess(null);
                                }
                            }else{

                                if (handler != null){
                                    handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.printStackTrace(e);

                            if (handler != null){
                                handler.onFailure(e);
                            }
                        }

                    }

                    // On a transport or HTTP failure the response JSON is ignored and only the
                    // throwable is passed on.
                    @Override
                    protected void onFailure(Throwable e, JSONObject responseJson) {

                        LogUtils.printStackTrace(e);

                        if (handler != null){
                            handler.onFailure(e);
                        }
                    }
                });

            }

            // If creating the UDID fails, no request is sent and the error goes straight to the
            // caller's handler.
            @Override
            public void onFailure(Throwable e) {

                LogUtils.printStackTrace(e);

                if (handler != null){
                    handler.onFailure(e);
                }
            }

        };

        // The whole chain is asynchronous: postAnalysisData returns at once, and the result
        // arrives later through handler.
        Udid.createUdid(postAnalysisDataSubHandler);

        return;

    }

    /**
     * Method which sends first boot data.
     */
    public void postFirstBootData() {

        // The stored value is read under the plain key name and decrypted with the value returned
        // by getSharedPrefKeyFirstBoot; only a decrypted "1" stops the send. A missing value, any
        // other decrypted text, or an exception while reading or decrypting all lead to sending,
        // so a corrupt marker causes a resend rather than a silent skip.
        try{
            // get SharedPreferences
            String sendAlready = _work.getSharedPrefs(AnalysisNetworkConsts.ANALYSIS_SHPREF_KEY_FIRST_BOOT);
            if (sendAlready != null) {
                String decodeAlready = EncryptionUtils.decryptAES128(AnalysisNetworkConsts.getSharedPrefKeyFirstBoot(), sendAlready);

                if ("1".equals(decodeAlready)) {

                    return;
                }
            }
        }catch(Exception e){
            // ignored: send the data anyway
        }

        // The UDID logged here may still be unset, because postAnalysisData creates it only
        // afterwards.
        LogUtils.debug( "Analysis FirstBoot: udid=" + ValdelixSettings.getUdid() );

        // POST
        postAnalysisData(AnalysisNetworkConsts.ActionType.FIRST_BOOT, null, new ValdelixNetworkHandler() {

            // The marker is written only after the server accepts the post, so a failed or
            // unanswered first boot is retried on the next call. It stores the encrypted "1" under
            // the same key pairing that the check above decrypts with.
            @Override
            public void onSuccess(Object response) {

                // SharedPreferences
                _work.putSharedPrefs(AnalysisNetworkConsts.ANALYSIS_SHPREF_KEY_FIRST_BOOT, EncryptionUtils.encryptAES128(AnalysisNetworkConsts.getSharedPrefKeyFirstBoot(), "1"));
            }

            @Override
            public void onFailure(Throwable e) {
                // do nothing
            }
        });
    }

    /**
     * Method which sends DAU data.
     */
    public void postDAUData() {

        /*
         * Check "First start on current day or not". If started first, call API again.
         */
        // get SharedPreferences
        // if date has changed now, register for “access of day”.
        try{

            // Today is formatted as yyyyMMdd in the default time zone; Locale.US keeps the output
            // in ASCII digits whatever the device locale is, so it compares equal to the stored
            // string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String todayDate = sdf.format(Calendar.getInstance().getTime());

            String sendDate = _work.getSharedPrefs(AnalysisNetworkConsts.ANALYSIS_SHPREF_KEY_REGIST_DATE);
            if (sendDate != null) {
                String decodeDate = EncryptionUtils.decryptAES128(AnalysisNetworkConsts.getSharedPrefKeyRegistDate(), sendDate);

                // The send is skipped only when the stored date equals today and no UDID reset is
                // pending. A different day, or a reset on the same day, sends again.
                if (todayDate.equals(decodeDate) && ValdelixSettings.isUdidReset() == false) {

                    return;
                }
            }
        }catch(Exception e){
            // ignored: send the data anyway
        }

        LogUtils.debug( "Analysis DAU: udid=" + ValdelixSettings.getUdid() );

        // POST
        postAnalysisData(AnalysisNetworkConsts.ActionType.REGIST_DAU, null, new ValdelixNetworkHandler() {

            @Override
            public void onSuccess(Object response) {

                // SharedPreferences
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                // The date is computed again when the response arrives rather than reusing the one
                // from the check, so a post that completes after midnight records the new day.
                String todayDate = sdf.format(Calendar.getInstance().getTime());
                _work.putSharedPrefs(AnalysisNetworkConsts.ANALYSIS_SHPREF_KEY_REGIST_DATE, EncryptionUtils.encryptAES128(AnalysisNetworkConsts.getSharedPrefKeyRegistDate(), todayDate));

                // The reset flag is cleared only after a successful DAU post; after a failure it
                // stays set, and the next call sends again even on the same day.
                ValdelixSettings.setIsUdidReset(false);
            }

            @Override
            public void onFailure(Throwable e) {
                // do nothing
            }
        });
    }


    /**
     * Registration API for arrived points
     * @param result_id Impression ID
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void postReachPointData(final String result_id, final ValdelixNetworkHandler handler) {

        // POST
        postAnalysisData(AnalysisNetworkConsts.ActionType.REACH_POINT, result_id, handler);
    }

    /**
     * USER ID (game side user id) registration API
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void postUSERData(final ValdelixNetworkHandler handler) {

        // POST
        postAnalysisData(AnalysisNetworkConsts.ActionType.SET_USERID, null, handler);
    }

    /**
     * Registration API for the impression on own ads
     * @param sdktype SdkType the type of SDK
     * @param system system
     * @param ad_type The launch ad activity type
     * @param impression_id Impression ID
     * @param ad_model Ad model
     * @param ad_location Ad location
     * @param appli_id_to_list Array for the appli_id_to started to be displayed (collection form)
     * @param creative_id_list Array for the creative ID started to be displayed (collection form)
     * @param incentive_type_list Array for the type of incentive started to be displayed (collection form)
     * @param install_flg_list Array for the app install determination started to be displayed (collection form)
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void showOwnAd(final ValdelixConstsForSDK.SdkType sdktype, final String system, final int ad_type,
            				 final String impression_id, final int ad_model, final String ad_location,
            				 final List<String> appli_id_to_list, final List<String> creative_id_list,
            				 final List<String> incentive_type_list, final List<String> install_flg_list,
            				 final ValdelixNetworkHandler handler) {

        // The parameters are built right away, so they hold the argument and UA values from the
        // time of the call, not from when login completes. All list arguments must be non-null,
        // since each is read with size() before anything is sent.
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("system", system));
        parameters.add(new BasicNameValuePair("ad_type", String.valueOf(ad_type)));
        parameters.add(new BasicNameValuePair("impression_id", impression_id));
        parameters.add(new BasicNameValuePair("ad_model", String.valueOf(ad_model)));
        parameters.add(new BasicNameValuePair("ad_location", ad_location));
        // Each list element becomes its own pair under a name ending in "[]", in list order; for
        // example, two app IDs give two appli_id_to_list[] entries.
        for(int i=0;i<appli_id_to_list.size();i++){
        	parameters.add(new BasicNameValuePair("appli_id_to_list[]",appli_id_to_list.get(i)));
        }
        for(int i=0;i<appli_id_to_list.size();i++){
        	parameters.add(new BasicNameValuePair("creative_id_list[]", creative_id_list.get(i)));
        }
        for(int i=0;i<incentive_type_list.size();i++){
        	parameters.add(new BasicNameValuePair("incentive_type_list[]", incentive_type_list.get(i)));
        }
        // Each install flag string maps "true" to "1" and any other value to "0"; for example,
        // "true", "false" and "yes" give "1", "0", "0". A null entry throws NullPointerException
        // from equals.
        for(int i=0;i<install_flg_list.size();i++){
        	String install_flg = "";
        	if(install_flg_list.get(i).equals("true")){
        		install_flg += "1";
        	}else{
        		install_flg += "0";
        	}
        	parameters.add(new BasicNameValuePair("install_flg_list[]", install_flg));
        }
        // The UA parameters are appended after the event fields, the same as in postAnalysisData.
        parameters.addAll(ValdelixSettings.getUaParamsPOST());

        LogUtils.debug("-- showOwnAd call API --");
        LogUtils.debug("url   :" + ValdelixApiUrl.URL.ANALYSIS_AN2_LIST_REGIST.getUrl());
        LogUtils.debug("params:" + parameters.toString());

        // The list is captured in a final local so that the anonymous login handler can post it
        // later.
        final List<BasicNameValuePair> params = parameters;

        final ValdelixHttpJsonResponseHandler jsonhandler = new ValdelixHttpJsonResponseHandler() {
            @Override
            protected void onSuccess(JSONObject responseJson) {
                try {
                    // Unlike postAnalysisData, only error_code is checked here, not status. On
                    // success the caller receives the whole response JSON.
                    if ( "100000000".equals( responseJson.getString("error_code") ) ) {
                        if ( handler != null ) {
                            handler.onSuccess(responseJson);
                        }

                        LogUtils.debug(responseJson.toString(4));
                    }else{
                        if (handler != null){
                            handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                        }

                        LogUtils.debug(responseJson.toString(4));
                    }
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                    if (handler != null){
                        handler.onFailure(e);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e, JSONObject responseJson) {

                LogUtils.debug("########## Error : showOwnAd Error. ##########");
                // responseJson can be null on failure, so it is checked before toString is called.
                LogUtils.debug(responseJson == null ? null : responseJson.toString());

                LogUtils.printStackTrace(e);

                if ( handler != null ) {
                    handler.onFailure(e);
                }
            }

        };

        // The post is gated on login: waitForLogin must deliver a Boolean true. Null, false or any
        // non-Boolean result is treated as a failed login and reported as a "Login failed"
        // ValdelixException without sending.
        final ValdelixNetworkHandler onLoginHandler = new ValdelixNetworkHandler() {

            @Override
            public void onSuccess(Object result) {

                if ( result instanceof Boolean && (boolean) result ) {

                    // Login is completed
                    ValdelixHttpClient client = ValdelixHttpClient.getValdelixHttpClientInstance(sdktype);
                    // The client is fetched for the sdktype argument, the same type that was used
                    // to wait for login.
                    client.post(ValdelixApiUrl.URL.ANALYSIS_AN2_LIST_REGIST.getUrl(), params, jsonhandler);

                } else {

                    // Login error
                    if ( handler != null ) {
                        handler.onFailure(new ValdelixException("Login failed"));
                    }

                }
            }

            @Override
            public void onFailure(Throwable e) {

                // Login error
                if ( handler != null ) {
                    handler.onFailure(e);
                }

            }
        };

        // Wait for login, then call the API
        waitForLogin(onLoginHandler, sdktype);

        return;
    }

    /**
     * Registration API for the click on own ads
     * @param sdktype SdkType the type of SDK
     * @param system system
     * @param ad_type The launch ad activity type
     * @param impression_id Impression ID
     * @param ad_model Ad model
     * @param ad_location Ad location
     * @param appli_id_to appli_id_to started to be displayed
     * @param creative_id creative id
     * @param display_number consecutive number displayed in the app (display order)
     * @param incentive_type The type of incentive
     * @param install_flg install flg
     * @param handler Instance of ValdelixNetworkHandler
     */
    public void touchOwnAd(final ValdelixConstsForSDK.SdkType sdktype, final String system , final int ad_type,
            				 final String impression_id, final int ad_model, final String ad_location,
            				 final int appli_id_to, final String creative_id, final int display_number,
            				 final String incentive_type, final int install_flg, final ValdelixNetworkHandler handler) {

	    // The int arguments are sent as decimal strings; for example, install_flg 1 gives "1".
	    // Here the caller passes the flag already as an int, whereas showOwnAd converts strings.
	    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair("system", system));
        parameters.add(new BasicNameValuePair("ad_type", String.valueOf(ad_type)));
        parameters.add(new BasicNameValuePair("impression_id", impression_id));
        parameters.add(new BasicNameValuePair("ad_model", String.valueOf(ad_model)));
        parameters.add(new BasicNameValuePair("ad_location", ad_location));
        parameters.add(new BasicNameValuePair("appli_id_to", String.valueOf(appli_id_to)));
        parameters.add(new BasicNameValuePair("creative_id", creative_id));
        parameters.add(new BasicNameValuePair("display_number", String.valueOf(display_number)));
        parameters.add(new BasicNameValuePair("incentive_type", incentive_type));
        parameters.add(new BasicNameValuePair("install_flg", String.valueOf(install_flg)));
        // The UA parameters follow the ten click fields, the same ordering as in showOwnAd.
        parameters.addAll(ValdelixSettings.getUaParamsPOST());
        
        LogUtils.debug("-- touchOwnAd call API --");
        LogUtils.debug("url   :" + ValdelixApiUrl.URL.ANALYSIS_AN3_CLICK_REGIST.getUrl());
        LogUtils.debug("params:" + parameters.toString());

        final List<BasicNameValuePair> params = parameters;

        final ValdelixHttpJsonResponseHandler jsonhandler = new ValdelixHttpJsonResponseHandler() {
            @Override
            protected void onSuccess(JSONObject responseJson) {
                try {
                    // Only error_code is checked, as in showOwnAd, but on success the caller
                    // receives null rather than the response.
                    if ( "100000000".equals( responseJson.getString("error_code") ) ) {
                            if ( handler != null ) {
                                handler.onSuccess(null);
                            }
                    }else{
                        if (handler != null){
                            handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                    if (handler != null){
                        handler.onFailure(e);
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e, JSONObject responseJson) {

                // The JSON body of a failed response is not logged here, unlike in showOwnAd; only
                // the stack trace and the throwable reach the caller.
                LogUtils.printStackTrace(e);

                if ( handler != null ) {
                    handler.onFailure(e);
                }
            }

        };

        // Same login gating as in showOwnAd: the click is posted only after waitForLogin yields
        // Boolean true for sdktype.
        final ValdelixNetworkHandler onLoginHandler = new ValdelixNetworkHandler() {

            @Override
            public void onSuccess(Object result) {

                if ( result instanceof Boolean && (boolean) result ) {

         	       // Login is completed
                    ValdelixHttpClient client = ValdelixHttpClient.getValdelixHttpClientInstance(sdktype);
                    // params and jsonhandler were both built before waiting, so this callback only
                    // needs the client and the URL.
                    client.post(ValdelixApiUrl.URL.ANALYSIS_AN3_CLICK_REGIST.getUrl(), params, jsonhandler);

                } else {

                    // Login error
                    if ( handler != null ) {
                        handler.onFailure(new ValdelixException("Login failed"));
                    }

                }
            }

            @Override
            public void onFailure(Throwable e) {

                // Login error
                if ( handler != null ) {
                    handler.onFailure(e);
                }

            }
        };

        // Wait for login, then call the API
        waitForLogin(onLoginHandler, sdktype);

	    return;
	}
}
