/*
 * Checks the in-app web browser under Robolectric. It is built with the intent an article link
 * uses and loads the address from its "url" extra. Its previous, next, refresh, open-in and close
 * buttons and the back key then act on the WebView and its history. The shadow WebView records
 * loads, history entries and go-back, go-forward and reload calls, so the tests read those records
 * and counts rather than real pages.
 */
package jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brinovik.brinovik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import ui.Activities.WebBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTestBase {
    /** Opens the in-app browser as an article's link does: BaseActivity starts it with the "url" extra. */
    private Activity browse(String url) {
        start("GMT");
        Intent intent = new Intent(activity, WebBrowserActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    /**
     * Asserts the button is enabled before clicking, and that performClick returned true, which
     * happens only when a click listener ran.
     */
    private static void click(Activity browser, int id) {
        assertTrue(browser.findViewById(id).isEnabled() && browser.findViewById(id).performClick());
    }

    /** A link followed in the page: the web view's history grows and its client hears the page load. */
    private void follow(WebView webView, String url) {
        // Client callbacks fire first, then the URL joins the shadow history so there is a page
        // behind it, and loadUrl makes it the last loaded page; the idle lets button states
        // follow.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        shadowOf(webView).pushEntryToHistory(url);
        webView.loadUrl(url);
        idle(50);
    }

    private static void pressBack(Activity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browserLoadsTheAddressWithItsButtons() {
        Activity browser = browse("www.lngreport.example/terminals");
        WebView webView = browser.findViewById(R.id.Browser_WebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.lngreport.example/terminals", shadow.getLastLoadedUrl());
        assertFalse(browser.findViewById(R.id.Browser_Button_Previous).isEnabled());
        // The first page enters the shadow history here, so after one followed link there are two
        // entries and Previous becomes usable.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        follow(webView, "http://www.lngreport.example/terminals/north");
        assertFalse(browser.findViewById(R.id.Browser_Button_Next).isEnabled());
        click(browser, R.id.Browser_Button_Previous);
        assertEquals(1, shadow.getGoBackInvocations());
        click(browser, R.id.Browser_Button_Next);
        assertEquals(1, shadow.getGoForwardInvocations());
        click(browser, R.id.Browser_Button_Refresh);
        assertEquals(1, shadow.getReloadInvocations());

        // The address handed to another app with ACTION_VIEW is the one the browser was opened
        // with, not the later followed link.
        click(browser, R.id.Browser_Button_OpenIn);
        Intent external = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://www.lngreport.example/terminals", external.getDataString());

        click(browser, R.id.Browser_Button_Close);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserKeepsASchemeAndTheBackKeyStepsBackBeforeClosing() {
        // An address that already has a scheme, here https, is loaded unchanged.
        Activity browser = browse("https://www.lngreport.example/");
        WebView webView = browser.findViewById(R.id.Browser_WebView);
        assertEquals("https://www.lngreport.example/", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        follow(webView, "https://www.lngreport.example/charter");

        // The first back press is spent on the page history and keeps the browser open; the second
        // finishes the activity.
        pressBack(browser);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        pressBack(browser);
        assertTrue(browser.isFinishing());
    }
}
