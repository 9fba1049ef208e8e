/*
 * Base callback class that delivers request results on the thread that created it. If that thread
 * has a Looper, messages pass through an Android Handler and are handled there. Otherwise
 * handleMessage runs at once on the sending thread, which for ValdelixHttpRequest is a pool
 * thread. Subclasses implement onSuccess and onFailure and may override onSuccessBin.
 */
package jp.valdelix.sdk.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.valdelix.sdk.common.ValdelixException;

import org.apache.http.HttpResponse;

public abstract class ValdelixHttpResponseHandler {
	protected static final int SUCCESS = 0;
	protected static final int FAILURE = 1;
	protected static final int SUCCESS_BIN = 2;

	private Handler handler;

	public ValdelixHttpResponseHandler() {
		// Handler() binds to the current thread's Looper, so a handler created on the main thread
		// gets its callbacks on the main thread.
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					ValdelixHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	abstract protected void onSuccess(String responseBody);

	protected void onSuccessBin(byte[] responseBody) {
	}

	abstract protected void onFailure(Throwable error, String responseBody);

	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS:
			onSuccess((String) msg.obj);
			break;
		case FAILURE:
			// msg.obj holds the error and a second element, and a null second element reaches
			// onFailure as null.
			Object[] response = (Object[]) msg.obj;
			onFailure((Throwable) response[0], response[1] != null ? (String) response[1]
					: null);
			break;
			case SUCCESS_BIN:
				onSuccessBin((byte[]) msg.obj);
				break;
		default:
			onFailure(new ValdelixException("unknown message code"),
					null);
			break;
		}
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	/**
	 * Without a handler, Message.obtain is used and what and obj are set by hand, so both paths
	 * carry the same fields.
	 */
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS, responseBody));
	}
	protected void sendSuccessMessage(byte[] responseBody) {
		sendMessage(obtainMessage(SUCCESS_BIN, responseBody));
	}

	/**
	 * ValdelixHttpRequest.run calls this with a null response.
	 */
	protected void sendFailureMessage(Throwable e, HttpResponse resp) {
		sendMessage(obtainMessage(FAILURE, new Object[] { e, resp }));
	}
}
