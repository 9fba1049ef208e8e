/*
 * Turns response bodies into JSONObject values before they reach the caller. sendSuccessMessage
 * and sendFailureMessage parse the text on the sending thread, and handleMessage passes the parsed
 * object to the JSON-typed onSuccess and onFailure. Subclasses implement only those two, and the
 * String versions do nothing here.
 */
package jp.valdelix.sdk.common.network;

import android.os.Message;

import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ValdelixHttpJsonResponseHandler extends ValdelixHttpResponseHandler {
	protected abstract void onSuccess(JSONObject response);
	protected abstract void onFailure(Throwable e, JSONObject errorResponse);

	@Override
	protected void onSuccess(String responseBody) {
	}

	@Override
	protected void onFailure(Throwable e, String responseBody) {
	}

	/**
	 * Logs and rethrows, so a body that is not a JSON object turns a success into a failure.
	 */
	private JSONObject getJsonObject(String value) throws JSONException {
		JSONObject responseJson;
		try {
			responseJson = new JSONObject(value);
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
			LogUtils.debug("### json parse error. response=" + value + "###");
			throw e;
		}
		return responseJson;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		 // An exception thrown by the subclass's onSuccess goes to its onFailure with null JSON.
		 case SUCCESS:
			 try {
				 onSuccess((JSONObject) msg.obj);
			 } catch (Exception e) {
				 onFailure(e, (JSONObject) null);
			 }
			 break;
		 case FAILURE:
			 try {
				 // msg.obj holds the error and the parsed JSON, which may be null.
				 Object[] response = (Object[]) msg.obj;
				 onFailure((Throwable) response[0], response[1] != null? (JSONObject)response[1] : null);
			 } catch (Exception e) {
				 onFailure(new ValdelixException("unknown message code"), (JSONObject) null);
			 }
			 break;
		 default:
			 onFailure(new ValdelixException("unknown message code"), (JSONObject) null);
			 break;
		}
	 }

	@Override
	protected void sendSuccessMessage(String response) {
		try {
			JSONObject responseJson = getJsonObject(response);
			sendMessage(obtainMessage(SUCCESS, responseJson));
		} catch (Exception parseError) {
			// The same text is parsed again inside sendFailureMessage and fails again, so
			// onFailure receives that parse error with null JSON.
			sendFailureMessage(parseError, response);
		}
	}

	/**
	 * This overload does not override the base sendFailureMessage(Throwable, HttpResponse), so
	 * calls made through the base type, as in ValdelixHttpRequest.run, reach the base version.
	 * When the body cannot be parsed, the parse exception replaces e.
	 */
	protected void sendFailureMessage(Throwable e, String response) {
		try {
			JSONObject responseJson = getJsonObject(response);;
			sendMessage(obtainMessage(FAILURE, new Object[] { e , responseJson}));
		} catch (Exception parseError) {
			sendMessage(obtainMessage(FAILURE, new Object[] { parseError , null}));
		}
	}
}
