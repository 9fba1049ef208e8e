/*
 * Robolectric tests that build the game activity before each test and construct the SDK's web page
 * views directly. Each test reads the URL the view's WebView last loaded through its Robolectric
 * shadow. Language choice is tested with sessionIn, which gives a SessionContext whose resources
 * use a chosen locale. Pages registered in server.pages are then fetched over a real URL
 * connection to check what is served. Link handling is tested by calling the WebViewClient's
 * shouldOverrideUrlLoading directly and then answering the confirm dialog it raises.
 */
package jp.solveren.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.aboutniconico.AboutNiconicoView;
import jp.solveren.android.sdk.ui.account.AccountRulesView;
import jp.solveren.android.sdk.ui.announce.WebPageView;
import jp.solveren.android.sdk.ui.help.SdkHelpView;
import jp.solveren.android.sdk.ui.license.LicenseView;
import jp.solveren.android.sdk.ui.terms.TermsView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's web pages: help, license, terms of service and of posting, and how links and reload act in them. */
public class WebPagesTest extends SdkTestBase {
    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    private SessionContext sessionIn(Locale locale) {
        // Copies the activity's configuration, so the locale is the only thing that differs from
        // the default session.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(locale);
        // createConfigurationContext returns a context whose resources resolve for that locale, so
        // the views pick their page the same way a device set to that language would.
        return new SessionContext(activity.createConfigurationContext(configuration), "app-1", "secret-1");
    }

    private static String url(WebPageView page) {
        // The shadow records the last URL passed to the WebView, so the page's address can be
        // checked without rendering anything.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // readAllBytes reads the whole response body, which is then decoded as UTF-8. The
            // finally block closes the stream even when reading throws.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Test
    public void helpPageIsChosenByLanguageAndServedByTheWebHost() throws Exception {
        // The page must be registered first, or fetch would find nothing at that path.
        server.pages.put("/nicoandroid/help/sdk/en-us/index.html", "<p>help</p>");
        SdkHelpView help = new SdkHelpView(activity, session);
        // The default session's language gives the en-us path, and the help page always carries
        // the section=live query.
        assertEquals(server.getBaseUrl() + "/nicoandroid/help/sdk/en-us/index.html?section=live", url(help));
        assertTrue(help.webView.getSettings().getJavaScriptEnabled());
        assertEquals("<p>help</p>", fetch(url(help)));

        // Japanese drops the language folder, giving help/sdk/index.html, while Taiwan uses zh-tw.
        assertEquals(server.getBaseUrl() + "/nicoandroid/help/sdk/index.html?section=live",
                url(new SdkHelpView(activity, sessionIn(Locale.JAPAN))));
        assertEquals(server.getBaseUrl() + "/nicoandroid/help/sdk/zh-tw/index.html?section=live",
                url(new SdkHelpView(activity, sessionIn(Locale.TAIWAN))));
    }

    @Test
    public void licensePageIsTheBundledHtml() throws Exception {
        // The license is read from the app's bundled raw resource, not from the server.
        assertEquals("file:///android_res/raw/niconico_sdk_prefix_license.html", url(new LicenseView(activity, session)));
        InputStream in = activity.getResources().openRawResource(R.raw.niconico_sdk_prefix_license);
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Licenses</h1>"));
    }

    @Test
    public void termsPagesAreChosenByLanguage() throws Exception {
        server.pages.put("/rules/account", "<p>terms</p>");
        // The account rules page is fetched from /rules/account on the server.
        assertEquals("<p>terms</p>", fetch(url(new AccountRulesView(activity, session))));
        // Terms of service follow the same pattern: the default session gets rule_US.html, Japan
        // gets rule.html, and Taiwan gets rule_TW.html.
        assertEquals(server.getBaseUrl() + "/static/rule_US.html", url(new TermsView(activity, session)));
        assertEquals(server.getBaseUrl() + "/static/rule.html", url(new TermsView(activity, sessionIn(Locale.JAPAN))));
        assertEquals(server.getBaseUrl() + "/static/rule_TW.html", url(new TermsView(activity, sessionIn(Locale.TAIWAN))));
    }

    @Test
    public void aboutNiconicoLeadsToEachPage() {
        final List<String> opened = new ArrayList<String>();
        AboutNiconicoView about = new AboutNiconicoView(activity, session);
        about.setSdkAboutNiconicoViewListener(new AboutNiconicoView.AboutNiconicoViewListener() {
            public void onLicenseClick() { opened.add("license"); }
            public void onTermsOfServiceClick() { opened.add("service"); }
            public void onTermsOfPostingClick() { opened.add("posting"); }
        });
        // Clicks the three boxes in order, so the recorded list also checks that each box maps to
        // its own callback.
        about.findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_license_box).performClick();
        about.findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_terms_of_service_box).performClick();
        about.findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_terms_of_posting_box).performClick();
        assertEquals("[license, service, posting]", opened.toString());
    }

    @Test
    public void ownSiteLinksOpenInThePageOthersAskThenOpenTheBrowser() {
        WebPageView terms = new TermsView(activity, session);
        WebView webView = terms.webView;
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // A false return lets the WebView load the URL itself. Both the www host and the bare host
        // stay inside the page.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.solveren.jp/static/rule_US.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://solveren.jp/"));

        // A host that merely ends in the same letters is not treated as the site. The method
        // returns true and a confirm dialog is shown once the looper runs.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://xsolveren.jp/page"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the negative button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        shadowOf(Looper.getMainLooper()).idle();
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button starts an ACTION_VIEW intent whose data is exactly the clicked URL.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());
    }

    @Test
    public void headerReloadReloadsThePage() {
        WebPageView help = new SdkHelpView(activity, session);
        help.findViewById(R.id.niconico_sdk_prefix_common_header_reload_button).performClick();
        // One click on the header's reload button makes exactly one reload call on the WebView.
        assertEquals(1, shadowOf(help.webView).getReloadInvocations());
    }
}
