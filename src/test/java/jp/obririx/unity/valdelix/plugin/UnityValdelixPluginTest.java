package jp.obririx.unity.valdelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.adview.ValdelixAdViewCore;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.util.GoogleAdvertisingId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** One test a job of the Valdelix plugin, each started from Unity's call. */
@RunWith(RobolectricTestRunner.class)
public class UnityValdelixPluginTest extends ValdelixTestSupport {

    @Test
    public void initializeSetsUpAndPostsFirstBootDailyUseAndUserId() {
        // Starts the plugin as Unity would; onInit gets success once the UDID exists.
        initialize();
        assertEquals(Arrays.asList("success"), sent("onInit"));
        // Startup makes two posts to the analysis endpoint, first boot and daily use, with action
        // types 1 and 2. They are compared as a set because their order is not fixed.
        List<Map<String, List<String>>> posts = awaitRequests("/analysis/an1/regist", 2);
        String udid = ValdelixSettings.getUdid();
        // The UDID is the advertising id.
        assertEquals(GoogleAdvertisingId.getAdId(), udid);
        assertEquals(new HashSet<String>(Arrays.asList("1", "2")),
                new HashSet<String>(Arrays.asList(one(posts.get(0), "action_type"), one(posts.get(1), "action_type"))));
        for (Map<String, List<String>> p : posts) assertEquals(udid, one(p, "udid"));
        // Waits until the UDID reset flag clears before moving on.
        await(() -> !ValdelixSettings.isUdidReset());

        // The daily-use post has already gone out today, so resume adds none; the user-id post is
        // therefore the third request, with action type 14.
        plugin.resume();
        plugin.setVerbose(0);
        plugin.setUserId("player-7");
        posts = awaitRequests("/analysis/an1/regist", 3);
        assertEquals("14", one(posts.get(2), "action_type"));
        assertEquals("player-7", one(posts.get(2), "user_id"));
    }

    @Test
    public void openRecommendListOpensLoadsAndCloses() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        plugin.openRecommendList("LIST", "top", GO, "onList");
        ValdelixAdViewCore view = lastView();
        // finishLoading completes the page load and returns its HTML, which supplies the links
        // used below.
        String html = finishLoading(view);
        assertEquals(Arrays.asList("opened", "loaded"), sent("onList"));
        assertEquals(View.VISIBLE, view.getVisibility());

        // Following the close link through the view's WebViewClient sends closed and detaches the
        // view's container from its parent.
        client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/close"));
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onList"));
        assertNull(view.getParent().getParent());
    }

    @Test
    public void recommendBannerAndUnreadCountComeFromTheServer() {
        // Before initialize, the banner query answers 2 at once instead of on or off.
        plugin.isEnableRecommendBanner("LIST", GO, "onBanner");
        assertEquals(Arrays.asList("2"), sent("onBanner"));
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        server.addAd("recommend", "12", "c12", "com.example.twelve", null, false);
        initialize();
        plugin.isEnableRecommendBanner("LIST", GO, "onBanner");
        plugin.getRecommendUnreadCount("LIST", "top", GO, "onUnread");
        // Once the plugin is running with two ads, the second banner answer is on and the unread
        // count is success=2, one for each ad.
        assertEquals("on", awaitMessages("onBanner", 2).get(1));
        assertEquals(Arrays.asList("success=2"), awaitMessages("onUnread", 1));
    }

    @Test
    public void recommendAdAreaIsLaidOverTheGameShownHiddenAndClosed() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        // The margins 5, 10, 15 and 20 become left, top, right and bottom, and the loaded URL
        // carries the layout choices URL-encoded, with %3D standing for an escaped equals sign.
        plugin.openRecommendAdArea("SQUARE", "bottom", 5, 10, 15, 20, "BOTTOM", GO, "onArea");
        ValdelixAdViewCore view = lastView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(5, 10, 15, 20), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains("vertical_align%3D3") && url.contains("ad_model%3D2"));
        finishLoading(view);

        // 0 hides the view with GONE, so it takes no layout space; 1 shows it again.
        plugin.setRecommendAdAreaVisible(0);
        assertEquals(View.GONE, view.getVisibility());
        plugin.setRecommendAdAreaVisible(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // Closing removes exactly one child from the content view and sends closed.
        plugin.closeRecommendAdArea();
        assertEquals(children - 1, content.getChildCount());
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onArea"));
    }

    @Test
    public void interstitialMoviePlaysTheMovieWithSoundEvents() throws Exception {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        // Only this ad is added with true as its last argument, and the movie the player loads is
        // this ad's, c12.
        server.addAd("recommend", "12", "c12", "com.example.twelve", null, true);
        initialize();
        plugin.openRecommendInterstitial("stage", GO, "onInter");
        ValdelixAdViewCore inter = lastView();
        finishLoading(inter);
        assertEquals(Arrays.asList("opened", "loaded"), sent("onInter"));

        plugin.openRecommendInterstitialMovie("stage", GO, "onMovie");
        ValdelixAdViewCore view = lastView();
        String html = finishLoading(view);
        // The movie link starts a separate activity whose content holds a VideoView as its first
        // child.
        client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/movie"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        ValdelixWebViewActivity player = Robolectric.buildActivity(ValdelixWebViewActivity.class, started).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(server.getBaseUrl() + "/movie/c12.mp4", shadow.getVideoURIString());
        // Preparing and then completing playback sends soundUseStarted, soundUseFinished and
        // movieFinished in that order, and finishes the player activity.
        shadow.getOnPreparedListener().onPrepared(null);
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("opened", "loaded", "soundUseStarted", "soundUseFinished", "movieFinished"), sent("onMovie"));
    }

    @Test
    public void rewardListBannerAndInstallableFlag() throws Exception {
        server.addAd("reward", "21", "c21", "com.example.reward", null, false);
        initialize();
        plugin.openRewardList("menu", GO, "onReward");
        ValdelixAdViewCore view = lastView();
        String html = finishLoading(view);
        // The list page names the reward ad's package as its default.
        assertTrue(html, html.contains("default_package=com.example.reward"));
        client(view).shouldOverrideUrlLoading(view, link(html, "valdelix://ext-app:80/close"));
        assertEquals(Arrays.asList("opened", "loaded", "closed"), sent("onReward"));

        plugin.isEnableRewardBanner(GO, "onRewardBanner");
        assertEquals(Arrays.asList("on"), awaitMessages("onRewardBanner", 1));
        // Installable stays yes while the reward app is absent and turns to no once install
        // registers its package.
        plugin.getRewardInstallableFlag(GO, "onFlag");
        assertEquals("yes", awaitMessages("onFlag", 1).get(0));
        install("com.example.reward", "com.example.reward.Main");
        plugin.getRewardInstallableFlag(GO, "onFlag");
        assertEquals("no", awaitMessages("onFlag", 2).get(1));
    }

    @Test
    public void ownAdImpressionAndClickArePostedAndTheStoreOpens() {
        server.addAd("recommend", "11", "c11", "com.example.eleven", null, false);
        initialize();
        // Waits for the own-ad list fetched at startup and for the own-ad view to be ready before
        // showing an ad.
        awaitRequests("/recommend/own_ad_list", 1);
        await(() -> ValdelixAdViewOwn.IsInitialize());
        plugin.showOwnAd("title", "11", "c11");
        // Showing posts an impression that lists the app id and the ad location.
        Map<String, List<String>> impression = awaitRequests("/analysis/an2/list_regist", 1).get(0);
        assertEquals(Arrays.asList("11"), impression.get("appli_id_to_list[]"));
        assertEquals("title", one(impression, "ad_location"));

        // Touching sends opened, posts a click with the creative id, and opens the store page for
        // the ad's package.
        plugin.touchOwnAd("title", "11", "c11", GO, "onTouch");
        assertEquals(Arrays.asList("opened"), awaitMessages("onTouch", 1));
        Map<String, List<String>> click = server.requests("/analysis/an3/click_regist").get(0);
        assertEquals("c11", one(click, "creative_id"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.eleven", store.getDataString());
    }
}
