/*
 * Drives YCommonWidgetSettingsGeoActivity against a MockWebServer that HttpLoader is pointed at. A
 * place name is typed, the geocoder answer fills the list, and picking an entry requests the
 * forecast for it. With a forecast that has a telop, the address and coordinates go into
 * PreferenceStore and the screen closes. Without one, an error dialog shows and nothing is stored.
 * A third case checks that a place without coordinates is still listed. Each test resets
 * HttpLoader's server in finally, since that setting outlives the test.
 */
package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.ycommonwidget.common.HttpLoader;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class YCommonWidgetSettingsGeoTest {

    /**
     * One Feature whose Coordinates give longitude then latitude, so 139.7366 is expected in
     * weather_longitude and 35.6730 in weather_latitude.
     */
    private static final String PLACES = "<YDF><ResultInfo><Count>1</Count><Total>1</Total></ResultInfo><Feature>"
            + "<Geometry><Type>point</Type><Coordinates>139.7366,35.6730</Coordinates></Geometry>"
            + "<Property><Address>東京都港区赤坂</Address></Property></Feature></YDF>";
    /**
     * A forecast with a telop, an icon URL and min and max temperatures; only whether the pick is
     * accepted is checked here.
     */
    private static final String WEATHER = "<days><pref><area><url>https://weather.example/akasaka</url><day>"
            + "<weather><telop>晴れ</telop><icon>http://img.example/sun.png</icon></weather>"
            + "<temp><min>8</min><max>17</max></temp></day></area></pref></days>";

    /**
     * Hands the condition to runUntilRest as a method reference, so Java lambdas can be passed as
     * the wait condition.
     */
    private static void waitFor(BooleanSupplier done) {
        TabTestSupportKt.runUntilRest(done::getAsBoolean);
    }

    /** Types a place, presses enter and picks the first place listed; the server answers its weather so. */
    private YCommonWidgetSettingsGeoActivity pickFirstPlace(MockWebServer server, final String weather) throws Exception {
        // Routes by path. The geocoder answers only for the encoded query that the box text
        // becomes, and any other path gets 404, so a wrong request shows up as an empty list or a
        // failed forecast.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.contains("geoCoder") && path.contains("query=%E8%B5%A4%E5%9D%82")) return new MockResponse().setBody(PLACES);
                if (path.contains("forecastByGPS")) return new MockResponse().setBody(weather);
                return new MockResponse().setResponseCode(404);
            }
        });
        // Set before the activity is created so that its requests reach the mock server.
        HttpLoader.setServer(server.url("/").toString());
        final YCommonWidgetSettingsGeoActivity activity = Robolectric.setupActivity(YCommonWidgetSettingsGeoActivity.class);
        EditText box = activity.findViewById(R.id.ycommonwidget_EditTextGeo);
        box.setText("赤坂");
        // Only the ACTION_UP of Enter is dispatched, and that alone starts the search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits for the list to fill; the single Feature in PLACES must give exactly one entry.
        waitFor(() -> activity.adapter.getCount() > 0);
        assertEquals(1, activity.adapter.getCount());
        ListView list = activity.findViewById(R.id.ycommonwidget_ListViewGeo);
        // Clicks position 0 with a null view, picking the first place and starting the forecast
        // request.
        list.performItemClick(null, 0, 0);
        // Until the weather is in: the screen closes, or the progress gives way to the error dialog.
        waitFor(() -> activity.isFinishing() || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return activity;
    }

    @Test
    public void pickedPlaceWithWeatherIsKept() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            YCommonWidgetSettingsGeoActivity activity = pickFirstPlace(server, WEATHER);

            assertTrue(activity.isFinishing());
            PreferenceStore prefs = new PreferenceStore(ApplicationProvider.getApplicationContext());
            assertEquals("東京都港区赤坂", prefs.getString("weather_location"));
            // Values are parsed back with a 0.01 tolerance, so the check does not depend on how
            // many digits are stored.
            assertEquals(35.673, Double.parseDouble(prefs.getString("weather_latitude")), 0.01);
            assertEquals(139.7366, Double.parseDouble(prefs.getString("weather_longitude")), 0.01);
        } finally {
            // Reset even when an assertion fails, so later tests do not talk to a closed server.
            HttpLoader.setServer(null);
        }
    }

    @Test
    public void weatherWithoutTelopKeepsNothingAndSaysSo() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // An empty days element has no telop, so the picked place must be rejected.
            YCommonWidgetSettingsGeoActivity activity = pickFirstPlace(server, "<days></days>");

            // The screen stays open showing the weather-location error, and weather_latitude is
            // never written.
            assertFalse(activity.isFinishing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.ycommonwidget_msg_weather_location_error), shadowOf(dialog).getMessage());
            assertFalse(new PreferenceStore(activity).contains("weather_latitude"));
        } finally {
            HttpLoader.setServer(null);
        }
    }

    @Test
    public void placeWithoutCoordinatesIsStillListed() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Every request gets the place list with its Coordinates element removed, so
                    // the Feature has a Geometry but no coordinates.
                    return new MockResponse().setBody(PLACES.replace("<Coordinates>139.7366,35.6730</Coordinates>", ""));
                }
            });
            HttpLoader.setServer(server.url("/").toString());
            final YCommonWidgetSettingsGeoActivity activity = Robolectric.setupActivity(YCommonWidgetSettingsGeoActivity.class);
            EditText box = activity.findViewById(R.id.ycommonwidget_EditTextGeo);
            box.setText("赤坂");
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> activity.adapter.getCount() > 0);

            // The place still gives one list entry.
            assertEquals(1, activity.adapter.getCount());
        } finally {
            HttpLoader.setServer(null);
        }
    }
}
