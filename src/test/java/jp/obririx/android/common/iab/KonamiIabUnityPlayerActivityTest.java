/*
 * Exercises the activity's in-app billing calls under Robolectric against a billing service that
 * the test binds where the Play store would be. The first three tests call installStore, which
 * registers that service for the store's bind intent and then starts billing with the public half
 * of a fresh RSA key. Purchases signed with the matching private key pass verification, and ones
 * signed with any other key fail. Every callback appends to the shared results list, and settle
 * idles the main looper until that list reaches a given size, so assertions index results in the
 * order the callbacks arrived.
 */
package jp.obririx.android.common.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import jp.obririx.android.common.iab.util.IabHelper;
import jp.obririx.android.common.iab.util.IabResult;
import jp.obririx.android.common.iab.util.Purchase;
import jp.obririx.android.common.iab.util.SkuDetails;
import jp.obririx.vsbomber.lib.VsBomberActivity;

@RunWith(RobolectricTestRunner.class)
public class KonamiIabUnityPlayerActivityTest {
    /**
     * Holds whatever each callback hands back (inventories, results, detail lists) in arrival
     * order; the indexes used by the assertions count across a whole test.
     */
    private final List<Object> results = new ArrayList<Object>();
    /**
     * The bound billing service, kept so tests can seed it with purchases and item details before
     * querying.
     */
    private InAppBillingService store;
    /**
     * Its public key is given to initializeIAB, and its private key signs the purchases that are
     * meant to verify.
     */
    private KeyPair key;
    private VsBomberActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new key per test, so no signature made in one test can verify in another.
        key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    /** The device's Play store, answered by the billing stand-in, as the start example binds it. */
    private void installStore() {
        // Registering a ResolveInfo for this intent makes the package manager report a billing
        // service for it, and the bind mapping below then hands back this service's binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        store = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
        // Billing setup completes asynchronously; settle(0) still runs one looper round so the
        // setup callback lands before the test goes on.
        activity.initializeIAB(Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP), false);
        settle(0);
    }

    private void settle(int count) {
        // The && binds tighter than ||, so the loop runs until count results exist or 200 rounds
        // of 10 ms pass, and the i == 0 term forces at least one round; settle(0) therefore still
        // sleeps once and idles the looper.
        for (int i = 0; i < 200 && results.size() < count || i == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling the main looper delivers callbacks that other threads posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String sign(PrivateKey signer, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, base64 on one line; this is the form the second test
        // shows being accepted.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(signer);
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    private static String purchase(String sku, String token) {
        // For example, purchase("coin", "t1") gives orderId "o-t1", productId "coin" and
        // purchaseToken "t1".
        return "{\"orderId\":\"o-" + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void unpaidDeviceOwnsNothingAndPurchaseIsNotGranted() {
        installStore();
        assertTrue(activity.canMakePayment());
        assertTrue(activity.isSubscriptionsSupported());

        // Both requests are queued before settling, and settle(1) waits only for the inventory;
        // the buy result arrives later, through onActivityResult, as results index 1.
        activity.getInventory((result, inv) -> results.add(inv));
        activity.buyItem("coin", (result, info) -> results.add(result), "payload");
        settle(1);
        // With no purchases in the store, the inventory callback receives an empty list.
        assertEquals(new ArrayList<Purchase>(), results.get(0));

        // Sending the recorded intent sender opens the purchase screen. Its result code and intent
        // are then passed back with the billing request code, and the helper reports a user
        // cancellation.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity purchaseScreen = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, started).setup().get();
        activity.onActivityResult(KonamiIabUnityPlayerActivity.RC_IAB_REQUEST, shadowOf(purchaseScreen).getResultCode(), shadowOf(purchaseScreen).getResultIntent());
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, ((IabResult) results.get(1)).getResponse());
    }

    @Test
    public void signedPurchasesAreOwnedAndConsumedForgedOnesRefused() throws Exception {
        installStore();
        PrivateKey forger = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        // Signed with the key that billing was started with, so this purchase verifies and shows
        // up in the inventory.
        store.addPurchase(purchase("coin", "t1"), sign(key.getPrivate(), purchase("coin", "t1")));

        activity.getInventory((result, inv) -> results.add(inv));
        settle(1);
        List<?> owned = (List<?>) results.get(0);
        assertEquals("coin", ((Purchase) owned.get(0)).getSku());

        activity.consumeItem((Purchase) owned.get(0), (result, p) -> results.add(result));
        settle(2);
        assertTrue(((IabResult) results.get(1)).isSuccess());

        // One purchase signed by another key makes the whole inventory query report
        // VERIFICATION_FAILED, not just skip that item.
        store.addPurchase(purchase("gem", "t2"), sign(forger, purchase("gem", "t2")));
        activity.getInventory((result, inv) -> results.add(result));
        settle(3);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) results.get(2)).getResponse());

        // Three results already exist, so settle(3) does only its single forced round, enough for
        // the buy flow to start before the forged reply is delivered.
        activity.buyItem("gem", (result, info) -> results.add(result), null);
        settle(3);
        // A success response code with purchase data and a signature from the wrong key, to be
        // rejected when it reaches onActivityResult.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase("gem", "t3"))
                .putExtra("INAPP_DATA_SIGNATURE", sign(forger, purchase("gem", "t3")));
        activity.onActivityResult(KonamiIabUnityPlayerActivity.RC_IAB_REQUEST, Activity.RESULT_OK, forged);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) results.get(3)).getResponse());

        activity.buyItem("gem", (result, info) -> results.add(result), null);
        settle(4);
        // Only the signature is replaced with one from the right key, so the same data now
        // verifies; the earlier failure came from the signature alone.
        forged.putExtra("INAPP_DATA_SIGNATURE", sign(key.getPrivate(), purchase("gem", "t3")));
        activity.onActivityResult(KonamiIabUnityPlayerActivity.RC_IAB_REQUEST, Activity.RESULT_OK, forged);
        assertTrue(((IabResult) results.get(4)).isSuccess());
    }

    @Test
    public void itemDetailsKeepInputOrderAndDropUnknown() throws Exception {
        installStore();
        store.addSkuDetails("{\"productId\":\"b\",\"price\":\"$2\"}");
        store.addSkuDetails("{\"productId\":\"a\",\"price\":\"$1\"}");
        // Asks for a, x and b; the store knows only b and a, which were added in that reverse
        // order.
        activity.getItemDetails(new String[]{"a", "x", "b"}, (result, details) -> results.add(details));
        settle(1);
        activity.getItemDetail("x", (result, details) -> results.add(details));
        settle(2);
        List<?> details = (List<?>) results.get(0);
        // The unknown x is dropped and the rest follow the request order, a ($1) then b ($2), not
        // the order they were added to the store.
        assertEquals(2, details.size());
        assertEquals("$1", ((SkuDetails) details.get(0)).getPrice());
        assertEquals("$2", ((SkuDetails) details.get(1)).getPrice());
        // A single unknown id gives an empty list rather than an error.
        assertTrue(((List<?>) results.get(1)).isEmpty());
    }

    @Test
    public void withoutPlayStoreBillingIsUnavailable() {
        // Nothing resolves the store's bind intent in this test, so setup fails and canMakePayment
        // returns false.
        activity.initializeIAB("key", false);
        settle(0);
        assertFalse(activity.canMakePayment());
        activity.buyItem("coin", (result, info) -> results.add(result), null);
        // The failure result is delivered before any settle call, so buyItem reports it at once
        // when billing is unavailable.
        assertFalse(((IabResult) results.get(0)).isSuccess());
    }
}
