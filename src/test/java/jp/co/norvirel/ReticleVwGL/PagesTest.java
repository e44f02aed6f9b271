/*
 * Robolectric tests for the in-app web page screen, opened the way a user does, from labels on the
 * settings screen with English selected. They check the bundled pages offline and the remote pages
 * online. They also check the loading dialog across a redirect, the geolocation prompt, the
 * offline toast, the bundled error page, and the close and home menu actions.
 */
package jp.co.norvirel.ReticleVwGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the app sees itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens a page from the settings screen's label, as a user taps it. */
    private static SbglWebView open(int label) {
        // IxEnglish = 1 makes the pages open in English, as the loaded URLs show.
        SettingsDialog settings = Robolectric.buildActivity(SettingsDialog.class,
                new Intent().putExtra("IxEnglish", 1)).setup().get();
        settings.findViewById(label).performClick();
        // The label's tap starts the page screen, and the test builds that screen from the intent
        // it sent.
        Intent page = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SbglWebView.class, page).setup().get();
    }

    private static ShadowWebView web(SbglWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @Test
    public void helpLoadsItsBundledPageOffline() throws Exception {
        goOffline();
        SbglWebView help = open(R.id.textView6);
        assertEquals("file:///android_asset/help_en1.html", web(help).getLastLoadedUrl());
        assertEquals("Help", help.getTitle().toString());
        // Both language versions must be bundled as UTF-8 text that contains a heading.
        for (String page : new String[] {"help_en1.html", "help_jp1.html"}) {
            try (InputStream in = help.getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>"));
            }
        }
    }

    @Test
    public void remotePagesLoadOnlineAndShowTheNetworkToastOffline() {
        SbglWebView support = open(R.id.textView7);
        assertEquals("https://www.maker.example/en/", web(support).getLastLoadedUrl());
        WebView view = support.findViewById(R.id.webview);
        WebViewClient client = web(support).getWebViewClient();
        // Two starts before one finish act as a redirect. loadingDialog is replaced on the second
        // start, so the first dialog is kept here to check that it closes.
        client.onPageStarted(view, "https://www.maker.example/", null);
        Dialog redirected = support.loadingDialog;
        client.onPageStarted(view, "https://www.maker.example/en/", null);
        client.onPageFinished(view, "https://www.maker.example/en/");
        assertFalse("the redirect's loading dialog is closed", redirected.isShowing());

        // A one-slot holder, because the lambda can't assign a local. Null means the callback
        // hasn't run yet.
        final Boolean[] granted = {null};
        web(support).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.maker.example",
                (origin, allow, retain) -> granted[0] = allow);
        assertNull("the location waits for the user", granted[0]);
        // Tapping the positive button grants access. The idle runs whatever that tap posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, granted[0]);

        goOffline();
        SbglWebView privacy = open(R.id.textView8);
        // Offline, a remote page loads nothing at all and shows the network error toast instead.
        assertNull(web(privacy).getLastLoadedUrl());
        assertEquals(privacy.getString(R.string.network_connect_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorShowsTheBundledErrorPage() throws Exception {
        SbglWebView support = open(R.id.textView7);
        WebView view = support.findViewById(R.id.webview);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, and it must switch the view to the bundled
        // English error page.
        web(support).getWebViewClient().onReceivedError(view, -2, "host lookup", "https://www.maker.example/en/");
        assertEquals("file:///android_asset/internet_connection_error_en.html", web(support).getLastLoadedUrl());
        // open throws if an asset is missing, so these calls prove both language versions are
        // bundled.
        support.getAssets().open("internet_connection_error_en.html").close();
        support.getAssets().open("internet_connection_error_jp.html").close();
    }

    @Test
    public void closeGoesBackThenFinishesAndHomeReturnsToTheChart() {
        SbglWebView page = open(R.id.textView6);
        // Close steps back through history while there is any, and finishes the screen only when
        // there is none.
        web(page).setCanGoBack(true);
        shadowOf(page).clickMenuItem(R.id.action_close);
        assertEquals(1, web(page).getGoBackInvocations());
        assertFalse(page.isFinishing());

        web(page).setCanGoBack(false);
        shadowOf(page).clickMenuItem(R.id.action_close);
        assertTrue(page.isFinishing());

        // The home button returns to the main screen with CLEAR_TOP set.
        shadowOf(page).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(ReticleVwGL.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
