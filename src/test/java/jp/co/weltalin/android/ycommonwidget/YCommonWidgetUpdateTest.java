/*
 * Runs a widget's first update against a MockWebServer. The widget is created in Robolectric's
 * AppWidgetManager, YCommonWidgetConfigerActivity accepts it and starts YCommonWidgetService, and
 * the service loads the forecast, the topics feed and the weather icon. Once the parsed data is
 * in, the test builds the service's RemoteViews, fills the weather and topic parts, inflates them
 * into a view tree and reads the texts. The place comes from latitude and longitude written to
 * PreferenceStore beforehand.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.ycommonwidget.common.HttpLoader;
import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class YCommonWidgetUpdateTest {

    /**
     * Telop 晴れ and max 17 are the values expected in the widget's weather texts.
     */
    private static final String WEATHER = "<days><pref><area><url>https://weather.example/tokyo</url><day>"
            + "<weather><telop>晴れ</telop><icon>http://img.example/sun.png</icon></weather>"
            + "<temp><min>8</min><max>17</max></temp></day></area></pref></days>";
    /**
     * Two feed items; only the first title is expected in the topics text.
     */
    private static final String TOPICS = "<rss><channel><title>feed</title>"
            + "<item><title>First topic</title><link>https://news.example/1</link></item>"
            + "<item><title>Second topic</title><link>https://news.example/2</link></item></channel></rss>";

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Reads the text of a TextView in the inflated widget by id.
     */
    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void addedWidgetShowsWeatherAndTopicsFromTheServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2×2 PNG is encoded so that the icon request returns decodable image bytes.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final Buffer icon = new Buffer().write(png.toByteArray());
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    if (path.contains("forecastByGPS")) return new MockResponse().setBody(WEATHER);
                    // Any path under /v1/ is answered with the topics feed.
                    if (path.startsWith("/v1/")) return new MockResponse().setBody(TOPICS);
                    // An okio Buffer is drained when read, so each icon response gets its own
                    // clone and a repeated request still gets the bytes.
                    if (path.equals("/sun.png")) return new MockResponse().setBody(icon.clone());
                    return new MockResponse().setResponseCode(404);
                }
            });
            HttpLoader.setServer(server.url("/").toString());
            // Configured place (as the settings screen saves it).
            PreferenceStore prefs = new PreferenceStore(app);
            prefs.putString("weather_latitude", "35.68");
            prefs.putString("weather_longitude", "139.76");

            // Drops services started earlier so that getNextStartedService returns the one the
            // configuration screen starts.
            shadowOf(app).clearStartedServices(); // the start's own (push registration)
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            // Registers a widget bound to YCommonWidgetProvider with the widget layout and returns
            // its id.
            int widgetId = widgets.createWidget(YCommonWidgetProvider.class, R.layout.ycommonwidget_widget);
            // The host asks the configuration screen before placing the widget.
            Activity configer = Robolectric.buildActivity(YCommonWidgetConfigerActivity.class, new Intent()
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            // The screen must answer RESULT_OK with the same widget id; on the platform, a
            // canceled configuration keeps the widget from being added.
            assertEquals(Activity.RESULT_OK, shadowOf(configer).getResultCode());
            assertEquals(widgetId, shadowOf(configer).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(YCommonWidgetService.class.getName(), start.getComponent().getClassName());
            // create followed by startCommand with flags 0 and start id 1 delivers the start
            // intent to the service.
            YCommonWidgetService service =
                    Robolectric.buildService(YCommonWidgetService.class, start).create().startCommand(0, 1).get();

            // Waits until both entries are parsed and the weather is no longer loading; the cast
            // unboxes the flag, which is read only once both keys exist.
            TabTestSupportKt.runUntilRest(() -> service.parsedData.containsKey("topics")
                    && service.parsedData.containsKey("weather") && !(Boolean) service.loadingFlags.get("weather"));
            // The redraw the service sends to the widget host (handler message 3).
            RemoteViews views = service.createRemoteViews();
            service.updateWeatherViews(views);
            service.updateTopicsViews(views);
            // Inflates the RemoteViews into a real view tree under a throwaway FrameLayout parent.
            View widget = views.apply(app, new FrameLayout(app));
            assertEquals("First topic", text(widget, R.id.ycommonwidget_text_topics));
            assertEquals("晴れ", text(widget, R.id.ycommonwidget_weather_detail));
            assertEquals("17", text(widget, R.id.ycommonwidget_weather_max));
        } finally {
            HttpLoader.setServer(null);
        }
    }
}
