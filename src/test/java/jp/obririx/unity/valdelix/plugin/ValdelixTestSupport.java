/*
 * Sets each test up as a fresh process. It starts the local ad server, installs a cookie manager
 * that accepts all cookies, resets the SDK's static fields by reflection, builds the game's
 * activity and gets the plugin through UnityValdelixPlugin.getInstance. The helpers read results
 * from UnityPlayer.messages and the server's request log. await polls those results while running
 * the main looper, because replies come on worker threads and post their callbacks there.
 * restartProcess can also be called partway through a test to model a relaunch; initialize must
 * then be called again.
 */
package jp.obririx.unity.valdelix.plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWebViewClient;
import jp.valdelix.sdk.common.adview.ValdelixAdViewCore;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.adview.ValdelixAdViewUtils;
import jp.valdelix.sdk.common.util.GoogleAdvertisingId;
import jp.valdelix.sdk.common.util.StorageFileManager;
import jp.valdelix.sdk.stub.ValdelixServer;
import jp.valdelix.sdk.valdelix.ValdelixNetwork;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the ad server stand-in and the game's activity for each test, as a fresh process would
 * have them, and gets the plugin as Unity does.
 */
public abstract class ValdelixTestSupport {
    /**
     * The game object name every test passes; sent keeps only messages addressed to it.
     */
    static final String GO = "ValdelixObject";
    ValdelixServer server;
    VsBomberActivity activity;
    UnityValdelixPlugin plugin;

    @Before
    public void startProcess() throws Exception {
        server = ValdelixServer.start();
        // A new default cookie manager for each test, so cookies kept through the default handler
        // do not carry over from one test to the next.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        restartProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Forgets what a process keeps in memory (the app's files and preferences stay). */
    void restartProcess() throws Exception {
        set(UnityValdelixPlugin.class, "instance", null);
        set(ValdelixSettings.class, "_isInitialized", false);
        set(ValdelixSettings.class, "_userId", null);
        set(ValdelixSettings.class, "_context", null);
        ((Collection<?>) get(ValdelixSettings.class, "_loggedIn")).clear();
        ((Map<?, ?>) get(ValdelixAdViewUtils.class, "_stacks")).clear();
        set(ValdelixAdViewOwn.class, "_data", null);
        set(ValdelixNetwork.class, "_analysis", null);
        set(GoogleAdvertisingId.class, "_adId", null);
        set(StorageFileManager.class, "_isInitialized", false);
        // Tracking is allowed by default; a test that limits it sets the flag after this.
        AdvertisingIdClient.limitAdTracking = false;
        // Locked because SDK callbacks may add messages from other threads.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // A new activity each time, so the plugin below is bound to it.
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        plugin = UnityValdelixPlugin.getInstance(activity);
    }

    /**
     * Uses app id 101 and waits only for the first onInit message, whatever it says; a test that
     * needs success checks the message itself.
     */
    void initialize() {
        plugin.initialize("101", "1", GO, "onInit");
        awaitMessages("onInit", 1);
    }

    /** The messages Unity got for one method, in order. */
    static List<String> sent(String method) {
        List<String> out = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each message is an array of game object, method and body.
                if (GO.equals(m[0]) && method.equals(m[1])) out.add(m[2]);
            }
        }
        return out;
    }

    static List<String> awaitMessages(final String method, final int count) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent(method).size() >= count;
            }
        });
        return sent(method);
    }

    /** Runs the main looper until the condition holds (server replies arrive on worker threads). */
    static void await(Callable<Boolean> condition) {
        try {
            // Up to 500 rounds with a 20 ms sleep, about ten seconds plus looper time, before the
            // test fails.
            for (int i = 0; i < 500; i++) {
                // Idles before each check so that callbacks already posted run first.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /**
     * Returns the server's recorded requests for the path, each a map from parameter name to its
     * values, once at least count of them have arrived.
     */
    List<Map<String, List<String>>> awaitRequests(final String path, final int count) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests(path).size() >= count;
            }
        });
        return server.requests(path);
    }

    static ValdelixAdViewCore lastView() {
        // The newest view on the SDK's stacks, which is the one the last open call made; it throws
        // an index error when no view is open.
        List<ValdelixAdViewCore> views = ValdelixAdViewUtils.getAllAdViewStack();
        return views.get(views.size() - 1);
    }

    static ValdelixWebViewClient client(ValdelixAdViewCore view) {
        return (ValdelixWebViewClient) shadowOf(view).getWebViewClient();
    }

    /** Loads the page the view was sent to, as its WebView would (following the login's redirect). */
    static String page(HttpURLConnection c) throws Exception {
        // A 4xx or 5xx reply is read from the error stream, so an error page still yields its
        // HTML.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        // Decoded as UTF-8 whatever charset the reply declares.
        return out.toString("UTF-8");
    }

    /** Opens the view's page as the WebView does: loads it and reports it finished; returns its HTML. */
    static String finishLoading(ValdelixAdViewCore view) throws Exception {
        // HttpURLConnection follows redirects, so after reading, c.getURL() is the final page, and
        // that URL is the one reported as finished.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        String html = page(c);
        client(view).onPageFinished(view, c.getURL().toString());
        return html;
    }

    /** The first link of the page whose href starts with the prefix. */
    static String link(String html, String prefix) {
        // The prefix is quoted so that its dots and colons match literally; the rest of the href
        // runs up to the closing quote.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html);
        if (!m.find()) fail("no link " + prefix + " in " + html);
        return m.group(1);
    }

    /** Installs an app with an exported launch activity. */
    void install(String pkg, String launchClass) {
        // The package goes to Robolectric's package manager with one exported activity, so
        // starting that activity by class name resolves.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo a = new ActivityInfo();
        a.name = launchClass;
        a.packageName = pkg;
        a.exported = true;
        a.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {a};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    static String one(Map<String, List<String>> request, String key) {
        // The first value of a request parameter, or null when the parameter is absent.
        return request.containsKey(key) ? request.get(key).get(0) : null;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; set and get pass null
        // as the target, so the field must be static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }

    static Object get(Class<?> c, String name) throws Exception {
        return field(c, name).get(null);
    }
}
