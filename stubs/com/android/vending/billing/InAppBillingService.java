// Stand-in for the Play billing service on a device whose user pays nothing: nothing is owned, no
// product is known, and the purchase screen always comes back cancelled. Only a test's own call
// to addPurchase or addSkuDetails puts a purchase or a product in this service's in-memory store.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ignores developerPayload, which the Play service puts into the purchase data it returns.
 * addPurchase, addSkuDetails and every binder call share the service's own lock, so a test can add
 * entries while the app calls in.
 */
public class InAppBillingService extends Service {
    /** Owned purchases by token: {purchase data, signature, SKU}. */
    private final Map<String, String[]> mPurchases = new LinkedHashMap<String, String[]>();
    /** Product details JSON by SKU. */
    private final Map<String, String> mSkuDetails = new LinkedHashMap<String, String>();

    public synchronized void addPurchase(String purchaseData, String signature) throws Exception {
        JSONObject o = new JSONObject(purchaseData);
        mPurchases.put(o.optString("purchaseToken", o.optString("token")), new String[]{purchaseData, signature, o.optString("productId")});
    }

    public synchronized void addSkuDetails(String json) throws Exception {
        mSkuDetails.put(new JSONObject(json).getString("productId"), json);
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            synchronized (InAppBillingService.this) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (mSkuDetails.containsKey(sku)) {
                        details.add(mSkuDetails.get(sku));
                    }
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        // Always answers 0, even for a SKU already in the store, whereas the Play service answers
        // 7 for an owned in-app item that has not been consumed.
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class).putExtra("sku", sku);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_CANCEL_CURRENT));
            return b;
        }

        // Lists every stored purchase whatever the type, whereas the Play service returns only the
        // purchases of the asked type.
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (InAppBillingService.this) {
                for (String[] p : mPurchases.values()) {
                    items.add(p[2]);
                    data.add(p[0]);
                    signatures.add(p[1]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.this) {
                return mPurchases.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The purchase screen: the user has no means to pay, so it closes cancelled. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
