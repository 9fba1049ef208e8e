/*
 * Exercises the plugin's rules and error paths end to end under Robolectric. Each test calls
 * UnityValdelixPlugin as Unity would and drives the ad WebView by hand through its client's
 * callbacks. It then checks three outputs: the messages Unity got, the requests the local ad
 * server recorded, and the activities that were started. Page HTML is fetched over a plain
 * connection and its links are fed back into shouldOverrideUrlLoading, so the SDK sees the
 * navigation a WebView would make. The helpers at the end wait on the SDK's own HTTP client and
 * file cache; the rest comes from ValdelixTestSupport.
 */
package jp.obririx.unity.valdelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.valdelix.sdk.common.ValdelixConsts.AdModel;
import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixListenerContainer;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.adview.ValdelixAdViewCore;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.adview.ValdelixAdViewScreen;
import jp.valdelix.sdk.common.network.ValdelixHttpClient;
import jp.valdelix.sdk.common.network.ValdelixHttpJsonResponseHandler;
import jp.valdelix.sdk.common.util.Adid;
import jp.valdelix.sdk.common.util.StorageFileManager;
import jp.valdelix.sdk.common.util.Utils;
import jp.valdelix.sdk.stub.ValdelixServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The rules, branches and error paths the plugin's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValdelixRulesTest extends ValdelixTestSupport {

    @Test
    public void udidIsKeptAcrossStartsSoFirstBootAndTheDaysUseArePostedOnce() throws Exception {
        // The first start posts to the regist endpoint twice; the count must still be two after
        // the restart below, so a second start posts nothing there.
        initialize();
        awaitRequests("/analysis/an1/regist", 2);
        // Waits until the SDK has finished setting its udid, so the value read next is the one it
        // keeps.
        await(() -> !ValdelixSettings.isUdidReset());
        String udid = ValdelixSettings.getUdid();

        // Clears only what lives in memory, so the second initialize must find the stored udid in
        // the app's preferences.
        restartProcess();
        initialize();
        assertEquals(Arrays.asList("success"), sent("onInit"));
        // Waiting for the second own_ad_list request gives the second start time to post anything
        // it would post before the regist count is checked.
        awaitRequests("/recommend/own_ad_list", 2);
        assertEquals(udid, ValdelixSettings.getUdid());
        assertEquals(2, server.requests("/analysis/an1/regist").size());
    }

    @Test
    public void setUpWithoutAnAdvertisingIdAndRequestsWithoutTheServerGiveErrorCodes() {
        // With ad tracking limited, setup reports code 1 and nothing is registered.
        AdvertisingIdClient.limitAdTracking = true;
        plugin.initialize("101", "1", GO, "onInit");
        assertEquals(Arrays.asList("1"), awaitMessages("onInit", 1));
        assertTrue(server.requests("/analysis/an1/regist").isEmpty());

        AdvertisingIdClient.limitAdTracking = false;
        // The same plugin instance can be initialized again once tracking is allowed; its second
        // onInit message must be success.
        plugin.initialize("101", "1", GO, "onInit");
        assertEquals("success", awaitMessages("onInit", 2).get(1));
        awaitRequests("/recommend/own_ad_list", 1);
        // With the server stopped after setup, the reward-banner query fails on the network, and
        // that failure is reported as code 3.
        server.stop();
        plugin.isEnableRewardBanner(GO, "onBanner");
        assertEquals(Arrays.asList("3"), awaitMessages("onBanner", 1));
    }

    @Test
    public void sendLinkPostsTheClickThenLoadsItsPageEvenWhenThePostFails() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        plugin.openRecommendList("LIST", "top", GO, "onList");
        ValdelixAdViewCore view = lastView();
        String html = finishLoading(view);
        assertTrue(client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/send")));

        Map<String, List<String>> click = awaitRequests("/analysis/an3/click_regist", 1).get(0);
        // The click carries the ad's app id, its creative id and the location name given to
        // openRecommendList.
        assertEquals(Arrays.asList("11", "c11", "top"),
                Arrays.asList(one(click, "appli_id_to"), one(click, "creative_id"), one(click, "ad_location")));
        await(() -> shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/recommend/detail"));
        // The detail URL names this app's id 101 and the ad as ad11, which is "ad" followed by the
        // ad's app id 11.
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("?ad_id_from=101&ad_id_to=ad11&is_sdk=1"));
        // There is no closed message, so following this link keeps the list open.
        assertEquals(Arrays.asList("opened", "loaded"), sent("onList"));

        // With the server down the click post fails, yet the detail page must still load; loading
        // about:blank first makes the wait below see a new load, not the earlier one.
        server.stop();
        view.loadUrl("about:blank");
        assertTrue(client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/send")));
        await(() -> shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/recommend/detail"));
    }

    @Test
    public void storeLinkOpensTheStoreOrLaunchesTheInstalledAppAndCloses() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", "com.example.eleven.Main", false);
        initialize();
        plugin.openRecommendList("LIST", "top", GO, "onList");
        ValdelixAdViewCore view = lastView();
        String html = finishLoading(view);
        String store = link(html, "valdelix://ext-app:80/market");
        assertTrue(client(view).shouldOverrideUrlLoading(view, store));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.eleven", intent.getDataString());
        // The ad id ad11 is stored in the recommend SDK's preferences under Adid.PREF_KEY_ADID.
        assertTrue(Utils.getSDKSharedPreferences(SdkType.SDK_RECOMMEND).getString(Adid.PREF_KEY_ADID, "").contains("ad11"));
        // Leaving for the store closes the list, so closed follows loaded.
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onList"));

        // A second callback name keeps this run's messages apart from the first run's.
        plugin.openRecommendList("LIST", "top", GO, "onList2");
        view = lastView();
        finishLoading(view);
        // Once the package and its launch activity are installed, the same link starts that
        // activity instead of the store.
        install("com.example.eleven", "com.example.eleven.Main");
        client(view).shouldOverrideUrlLoading(view, store);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.eleven.Main", intent.getComponent().getClassName());
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onList2"));
    }

    @Test
    public void backClosesTheListAndAPageErrorReportsItsCodeWithoutClosed() throws Exception {
        initialize();
        plugin.openRecommendList("LIST", "top", GO, "onList");
        ValdelixAdViewCore view = lastView();
        finishLoading(view);
        // onKeyUp returns true: the list consumes the back key and closes itself.
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onList"));

        plugin.openRecommendList("LIST", "top", GO, "onError");
        view = lastView();
        String url = shadowOf(view).getLastLoadedUrl();
        // Reports a load error before the page finishes, as a WebView does on a refused
        // connection; the SDK must send code 1 and neither loaded nor closed.
        client(view).onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", url);
        client(view).onPageFinished(view, url);
        assertEquals(Arrays.asList("1"), sent("onError"));
        // The view's parent is no longer attached to anything, so the failed list was taken off
        // the screen.
        assertNull(view.getParent().getParent());
    }

    @Test
    public void countryChangeRebuildsTheOwnAdCache() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        awaitRequests("/recommend/own_ad_list", 1);
        await(() -> ValdelixAdViewOwn.IsInitialize());
        plugin.openRecommendList("LIST", "top", GO, "onList");
        ValdelixAdViewCore view = lastView();
        String html = finishLoading(view);
        // Picks whichever of US and JP the settings do not hold, so the link below always asks for
        // a different country.
        String other = "US".equals(ValdelixSettings.getCountryCode()) ? "JP" : "US";
        String l2 = server.getBaseUrl() + "/recommend/l2/app_index?country_code=" + other;

        // The l2 link for another country is not intercepted (false, so the WebView loads it), yet
        // it still makes the SDK fetch the own-ad list again.
        assertTrue(!client(view).shouldOverrideUrlLoading(view, link(html, l2)));
        awaitRequests("/recommend/own_ad_list", 2);
        await(() -> ValdelixAdViewOwn.IsInitialize());

        // The http link is intercepted, fetches the list a third time and then loads an l2 index
        // page.
        assertTrue(client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/http")));
        awaitRequests("/recommend/own_ad_list", 3);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/recommend/l2/app_index?country_code="));
    }

    @Test
    public void touchOwnAdLaunchesAnInstalledAppAndRejectsABadAppIdLoggedOnlyWhenVerbose() {
        server.addAd("recommend", "11", "c11", "com.example.eleven", "com.example.eleven.Main", false);
        initialize();
        await(() -> ValdelixAdViewOwn.IsInitialize());
        // At verbose 0 the failure of the bad app id "eleven" is not logged; at verbose 1 a
        // FailedOpen error is logged.
        plugin.setVerbose(0);
        plugin.touchOwnAd("title", "eleven", "c11", GO, "onTouch");
        assertEquals(0, errorLogs());
        plugin.setVerbose(1);
        plugin.touchOwnAd("title", "eleven", "c11", GO, "onTouch");
        assertTrue(errorLogs() > 0);
        // Both bad touches report code 1 and post no click.
        assertEquals(Arrays.asList("1", "1"), sent("onTouch"));
        assertTrue(server.requests("/analysis/an3/click_regist").isEmpty());

        install("com.example.eleven", "com.example.eleven.Main");
        // With a known id and the app installed, the touch reports opened as the third message,
        // posts a click with install_flg 1 and launches the app's activity.
        plugin.touchOwnAd("title", "11", "c11", GO, "onTouch");
        assertEquals("opened", awaitMessages("onTouch", 3).get(2));
        assertEquals("1", one(server.requests("/analysis/an3/click_regist").get(0), "install_flg"));
        assertEquals("com.example.eleven.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sdkActivityShowsTheListAndFinishesWhenClosed() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        UnityValdelixPluginListener listener = new UnityValdelixPluginListener(GO, "onActivity", true, 1);
        // Opens the list in its own ValdelixWebViewActivity, started by an intent, rather than as
        // a view over the game.
        new ValdelixAdViewScreen(activity, SdkType.SDK_RECOMMEND, new ValdelixListenerContainer(listener))
                .openActivity(null, null, AdModel.LIST, "top", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is turned into a running activity so that its WebView can be driven.
        ValdelixWebViewActivity screen = Robolectric.buildActivity(ValdelixWebViewActivity.class, intent).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        String html = page(c);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, c.getURL().toString());
        // The close link reports closed and finishes the activity; onActivity gets opened and then
        // closed, with no loaded message between them.
        client.shouldOverrideUrlLoading(web, link(html, "valdelix://ext-app:80/close"));
        assertEquals(Arrays.asList("opened", "closed"), sent("onActivity"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOverAnAdAreaIsLeftToTheGame() throws Exception {
        initialize();
        // A square ad area at the bottom of the screen, with all four numeric arguments zero.
        plugin.openRecommendAdArea("SQUARE", "bottom", 0, 0, 0, 0, "BOTTOM", GO, "onArea");
        ValdelixAdViewCore view = lastView();
        finishLoading(view);
        // Over an ad area the back key goes unhandled both down and up (false), so the game's
        // activity gets it.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void theBuiltInAccountGoesOnlyToTheApiHostAndEachHostKeepsItsCookies() throws Exception {
        initialize();
        final List<String> auth = Collections.synchronizedList(new ArrayList<String>());
        // A second server on a free port answers every request with 401 and a Basic challenge, and
        // records the Authorization header it got, or the string "null" when there was none.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            auth.add(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ads\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
        });
        other.start();
        String otherBase = "http://127.0.0.1:" + other.getAddress().getPort();
        // While this host is not the configured API host the challenge is not answered: one
        // request is recorded, without credentials.
        fetch(otherBase + "/recommend/ad_status");
        assertEquals(Arrays.asList("null"), auth);
        // Once this host is the API base URL, the client answers the challenge with Basic
        // credentials.
        System.setProperty(ValdelixServer.BASE_URL_PROPERTY, otherBase);
        fetch(otherBase + "/recommend/ad_status");
        other.stop(0);
        assertTrue(auth.toString(), auth.get(auth.size() - 1).startsWith("Basic "));

        System.setProperty(ValdelixServer.BASE_URL_PROPERTY, server.getBaseUrl());
        fetch(server.getBaseUrl() + "/recommend/la1/login?udid=u1&appli_id=101");
        fetch(server.getBaseUrl().replace("127.0.0.1", "localhost") + "/recommend/ad_status");
        assertTrue(ValdelixHttpClient.getCookieString(SdkType.SDK_RECOMMEND, "127.0.0.1").startsWith("vdx_session="));
    }

    @Test
    public void aBrokenCachedFileIsDownloadedOnceMoreAndAFailedWriteIsNotKept() throws Exception {
        initialize();
        String url = server.getBaseUrl() + "/recommend/detail?ad_id_to=ad11";
        // There are three fetches of one file. The first downloads it; the second finds the
        // one-byte file written over it and downloads it again; the third is served from the
        // cache. The server therefore sees two detail requests.
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("finished"), getFile(url, "ads/ad11.html"));
            if (i == 0) Files.write(new File(StorageFileManager.getCacheDirPath(), "ads/ad11.html").toPath(), new byte[] {1});
        }
        assertEquals(2, server.requests("/recommend/detail").size());

        String other = server.getBaseUrl() + "/recommend/detail?ad_id_to=ad12";
        // The path "ads" is the directory that holds ad11.html, so writing a file there fails and
        // no cache entry is kept for that URL.
        assertEquals(Arrays.asList("failed"), getFile(other, "ads"));
        assertNull(StorageFileManager.cacheFileExists(other));
    }

    /** Gets the URL through the SDK's HTTP client and waits for its reply or failure. */
    private static void fetch(String url) {
        // Holds the JSON reply or the exception; it is a one-element array so the anonymous
        // handler can set it from inside.
        final Object[] out = new Object[1];
        ValdelixHttpClient.getValdelixHttpClientInstance(SdkType.SDK_RECOMMEND).get(url, null, new ValdelixHttpJsonResponseHandler() {
            @Override protected void onSuccess(JSONObject response) { out[0] = response; }
            @Override protected void onFailure(Throwable e, JSONObject errorResponse) { out[0] = e; }
        });
        // Returns as soon as either callback has set the slot; await fails the test if neither
        // runs within its limit.
        await(() -> out[0] != null);
    }

    /** The cache's callbacks for one file, a moment after the first, so that a second one would show. */
    private static List<String> getFile(String url, String path) throws Exception {
        // A synchronized list, because the cache may call back from another thread.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        StorageFileManager.getFile(url, path, new StorageFileManager.StorageManagerHandler() {
            @Override public void onFinished(String originalUrl, String cacheFilePath) { calls.add("finished"); }
            @Override public void onFailed(String originalUrl, Exception e) { calls.add("failed"); }
        });
        await(() -> !calls.isEmpty());
        // The extra 200 ms lets a second, unwanted callback arrive, so the caller's one-element
        // assertion can catch it.
        Thread.sleep(200);
        return calls;
    }

    /**
     * Counts the error-level log lines that mention FailedOpen, across everything ShadowLog has
     * kept during the test.
     */
    private static int errorLogs() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && item.msg.contains("FailedOpen")) n++;
        }
        return n;
    }
}
