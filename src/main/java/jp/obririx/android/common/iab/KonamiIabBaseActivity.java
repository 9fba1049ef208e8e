/*
 * Wraps an IabHelper in an Activity so subclasses get listener-based purchase, inventory,
 * item-detail and consume calls. A subclass calls initializeIAB first. Its asynchronous setup
 * callback sets mIsIabAvailable, which canMakePayment reports. Each public call forwards to
 * mHelper and adapts the helper's callback to a nested listener, putting the IabResult first.
 * Purchase results return through onActivityResult, which offers them to mHelper. onDestroy
 * disposes and nulls mHelper, which the setup callback checks.
 */
package jp.obririx.android.common.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obririx.android.common.iab.util.IabHelper;
import jp.obririx.android.common.iab.util.IabResult;
import jp.obririx.android.common.iab.util.Inventory;
import jp.obririx.android.common.iab.util.Purchase;
import jp.obririx.android.common.iab.util.SkuDetails;

public class KonamiIabBaseActivity extends Activity {
    public static final String TAG = "KonamiIabBaseActivity";

    /**
     * Null until initializeIAB runs and again after onDestroy. Only canMakePayment and
     * isSubscriptionsSupported work without it; the other calls dereference it directly.
     */
    protected IabHelper mHelper;
    protected boolean mIsIabAvailable;
    /**
     * Request code given to launchPurchaseFlow; the purchase's outcome reaches onActivityResult
     * under this code.
     */
    static final int RC_IAB_REQUEST = 10573;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsIabAvailable = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (mHelper != null) {
                mHelper.dispose();
            }
        } catch (Exception e) {

        }
        // Clearing the field lets a setup callback arriving after destruction see the disposal and
        // leave billing marked unavailable.
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data){
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Assumes initializeIAB has already run, since mHelper is used unguarded. Only results the
        // helper declines reach the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must precede every other billing call. Setup finishes asynchronously, so canMakePayment
     * stays false until the callback below succeeds.
     */
    protected void initializeIAB(final String base64EncodedPublicKey, final boolean debuggable) {
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(debuggable);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    mIsIabAvailable = false;
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    mIsIabAvailable = false;
                    return;
                }

                mIsIabAvailable = true;
            }
        });
    }

    public boolean canMakePayment() {
        return mIsIabAvailable;
    }

    public boolean isSubscriptionsSupported() {
        return (mHelper == null) ? false : mHelper.subscriptionsSupported();
    }

    /**
     * The purchase UI's result comes back via onActivityResult and mHelper. Only then does the
     * listener run, with the result and purchase. developerPayload is passed straight to the
     * helper.
     */
    public void buyItem(final String sku, final OnBuyFinishedListener listener, final String developerPayload) {
        mHelper.launchPurchaseFlow(this, sku, RC_IAB_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(final IabResult result, Purchase info) {
                    listener.onBuyFinished(result, info);
                }
            }, developerPayload);
    }

    /**
     * Queries without item details and hands the listener only the purchase list, not the
     * Inventory.
     */
    public void getInventory(final OnGetInventoryFinishedListener listener) {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    listener.onGetInventoryFinished(result, inv.getAllPurchases());
                }
            });
    }

    public void getItemDetails(final String[] skus, final OnGetItemDetailsFinishedListener listener) {
        if (BuildConfig.DEBUG) Log.d(TAG, "getItemDetails[Array]");
        final List<String> skulist = Arrays.asList(skus);
        mHelper.queryInventoryAsync(true, skulist, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    List<SkuDetails> skudetails = new ArrayList<SkuDetails>();
                    if (result.isSuccess()) {
                        // Iterates the caller's array, so output follows input order and omits
                        // SKUs without details. For {"a","b","c"} where only "a" and "c" have
                        // details, the list is [a, c]. A SKU given twice is added twice. On
                        // failure the listener still runs, with an empty list.
                        for (final String sku : skus) {
                            SkuDetails d = inv.getSkuDetails(sku);
                            if (d != null) {
                                skudetails.add(d);
                            }
                        }
                    }
                    listener.onGetItemDetailsFinished(result, skudetails);
                }
            });
    }

    /**
     * Single-SKU form of getItemDetails. The listener receives zero or one element: empty on
     * failure or when the SKU has no details.
     */
    public void getItemDetail(final String sku, final OnGetItemDetailsFinishedListener listener) {
        List<String> skus = new ArrayList<String>();
        skus.add(sku);
        mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    List<SkuDetails> details = new ArrayList<SkuDetails>();
                    if (result.isSuccess()) {
                        SkuDetails d = inv.getSkuDetails(sku);
                        if (d != null) {
                            details.add(d);
                        }
                    }
                    listener.onGetItemDetailsFinished(result, details);
                }
            });
    }

    public void consumeItem(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // The helper reports (purchase, result); this adapter swaps them into result-first order.
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                listener.onConsumeFinished(result, purchase);
            }
            });
    }

    public interface OnBuyFinishedListener {
        void onBuyFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result, Purchase info);
    }

    public interface OnGetInventoryFinishedListener {
        void onGetInventoryFinished(IabResult result, List<Purchase> inv);
    }

    /**
     * Every listener takes the IabResult first. The detail list is empty whenever that result is a
     * failure.
     */
    public interface OnGetItemDetailsFinishedListener {
        void onGetItemDetailsFinished(IabResult result, List<SkuDetails> details);
    }
}
