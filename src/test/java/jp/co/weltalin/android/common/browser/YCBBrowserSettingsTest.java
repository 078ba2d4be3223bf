/*
 * Robolectric tests for the in-app browser. The first sets up the website settings screen and
 * expects it to be finishing right away. The second launches the browser through its static start
 * helper, builds the browser from the intent the caller recorded, then commits changes on the
 * shared settings singleton and checks that they reach the current tab's WebView and the
 * activity's orientation.
 */
package jp.co.weltalin.android.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import jp.co.weltalin.android.common.YApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = YApplicationBase.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class YCBBrowserSettingsTest {

    @Test
    public void websiteSettingsScreenClearsTheCacheAndCloses() {
        Activity activity = Robolectric.buildActivity(WebsiteSettingsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void committedSettingsReachTheOpenBrowserTabs() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        YCBBrowserActivity.start(caller, YCBBrowserActivity.class, "https://www.example/");
        // start only records the launch on the caller's shadow, so the browser is built from that
        // recorded intent and gets the URL the way a real launch would.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        YCBBrowserActivity browser = Robolectric.buildActivity(YCBBrowserActivity.class, intent).setup().get();

        WebView tab = browser.getTabControl().getCurrentWebView();
        assertEquals("https://www.example/", shadowOf(tab).getLastLoadedUrl());
        assertTrue(tab.getSettings().getJavaScriptEnabled());

        YCBSettings settings = YCBSettings.getInstance();
        settings.setLockScreen(YCBSettings.YJALockState.LANDSCAPE);
        settings.setUserAgent("YCB-Test");
        // commit takes the browser activity, which lets the new user agent reach the already open
        // tab and the lock state set the requested orientation.
        settings.commit(browser);

        assertEquals("YCB-Test", tab.getSettings().getUserAgentString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
    }
}
