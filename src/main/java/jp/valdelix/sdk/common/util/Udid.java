/*
 * Obtains the device UDID from the Google advertising ID, stores it in ValdelixSettings and
 * reports it through the network handler. When Play services are available, it sets a busy flag
 * and passes a check/finish handler to ValdelixMutex.WaitFor. check reports ready once
 * GoogleAdvertisingId is no longer fetching. onFinish compares the ID with the stored one and
 * clears cached data and login state when it differs.
 */
package jp.valdelix.sdk.common.util;

import android.provider.BaseColumns;
import android.text.TextUtils;

import jp.valdelix.sdk.common.ValdelixCache;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixMutex;
import jp.valdelix.sdk.common.ValdelixMutexCheckHandler;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;

/**
 * UDIDをつくるクラス
 */
public class Udid implements BaseColumns {
	/**
	 * True from the start of the wait until onFinish runs, whatever the outcome.
	 */
	private static boolean onUdidOnProcess = false;
	public static boolean IsUdidProcessing(){return onUdidOnProcess;}
	public static void createUdid(final ValdelixNetworkHandler handler){
		if(ValdelixSettings.getContext() == null){
			if(handler != null)handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
			return;
		}

		if(GoogleAdvertisingId.isGooglePlayServiceAvailable()){
			ValdelixMutexCheckHandler adidProcessCheckHandler = new ValdelixMutexCheckHandler(){
				@Override
				public void onFinish(boolean status) {
					onUdidOnProcess = false;
					String udid = GoogleAdvertisingId.getAdId();
					if(!TextUtils.isEmpty(udid)){
						LogUtils.debug("### get udid from adid. udid=" + udid);
						String oldUdid = ValdelixSettings.getUdid();
						// A missing stored UDID compares as "NULL", so a first run with any ID
						// counts as a change and clears the cache.
						if(oldUdid == null){
							oldUdid = "NULL";
						}
						if(!udid.equals(oldUdid)){
							LogUtils.debug("##### udid was changed: " + oldUdid + " => " + udid);
							// udid変更時に、以前のキャッシュ等をクリア
							ValdelixCache.removeAllCache();
							ValdelixSettings.clearIsLogin();
							ValdelixSettings.setIsUdidReset(true);
						}

						ValdelixSettings.setUdid(udid);

						if(handler != null)handler.onSuccess(udid);
					} else {
						// An empty advertising ID is reported as VALDELIX_UNEXPECTED_ERROR and
						// nothing is stored.
						if(handler != null)handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR));
					}
				}
				@Override
				public boolean check() {
					return !GoogleAdvertisingId.isProcessingAdId();
				}
			};
			onUdidOnProcess = true;
			ValdelixMutex.WaitFor(null, adidProcessCheckHandler);
		} else {
			// Without Play services, creating the UDID fails with VALDELIX_AD_TRACKING_LIMITED.
			if(handler != null)handler.onFailure(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_AD_TRACKING_LIMITED));
		}
	}
}
