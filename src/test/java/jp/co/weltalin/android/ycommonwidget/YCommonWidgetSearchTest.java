/*
 * Checks that YCommonWidgetSearchInvisibleActivity, started with a query extra, launches a view
 * intent for the search results page and then finishes. The query loses its surrounding spaces
 * before it becomes the p parameter, and fr carries a fixed code.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class YCommonWidgetSearchTest {

    @Test
    public void searchBarQueryOpensTheResultsPage() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), YCommonWidgetSearchInvisibleActivity.class)
                .putExtra("jp.co.weltalin.android.ycommonwidget.EXTRA_SEARCH_QUERY", "  weather today ");
        // setup runs create, start and resume, so the results intent has already been started and
        // finish called by the time get returns.
        Activity activity = Robolectric.buildActivity(YCommonWidgetSearchInvisibleActivity.class, intent).setup().get();

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, results.getAction());
        Uri uri = results.getData();
        assertEquals("/search", uri.getPath());
        // "  weather today " arrives trimmed to "weather today".
        assertEquals("weather today", uri.getQueryParameter("p"));
        assertEquals("wgt_ays_c1", uri.getQueryParameter("fr"));
        assertTrue(activity.isFinishing());
    }
}
