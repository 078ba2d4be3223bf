/*
 * Sets up YSmartSensor with a MockWebServer beacon URL and a space id, then delivers a GPS fix the
 * way Play services does. The fix goes into the wakeful receiver, which must start
 * YSSensLocationIntentService, and the test runs that service's onHandleIntent itself. While
 * logged in, the fix becomes a beacon request carrying the space, event and latitude, and the B
 * cookie from the response is stored. While logged out, no request reaches the server.
 */
package jp.co.weltalin.android.yssens.yssenslocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.LocationResult;

import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

import jp.co.weltalin.android.yssens.YSSensPvRequest;
import jp.co.weltalin.android.yssens.YSmartSensor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class YSSensLocationTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private void deliverLocation() {
        Location location = new Location("gps");
        location.setLatitude(35.68);
        location.setLongitude(139.76);
        // The LocationResult goes under the extra key Play services uses for location results,
        // where the receiver looks for it.
        Intent update = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        shadowOf(app).clearStartedServices(); // the start's own (push registration)
        new YSSensLocationWakefulBroadcastReceiver().onReceive(app, update);
        // The receiver must start exactly the location intent service; any other component fails
        // the check.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(YSSensLocationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called straight on the test thread with the same intent, so the beacon
        // work happens before this returns.
        Robolectric.buildService(YSSensLocationIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void locationUpdateOfALoggedInUserIsSentAsABeacon() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The response sets a B cookie, which shows up later through YSSensPvRequest.
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "B=abc123; path=/"));
            YSmartSensor sensor = YSmartSensor.getInstance();
            sensor.setBeaconUrl(server.url("/b").toString());
            sensor.start(app, "space1");
            sensor.setLogin(true);

            deliverLocation();

            RecordedRequest request = TabTestSupportKt.nextRequest(server);
            assertNotNull(request);
            Uri beacon = Uri.parse(request.getPath());
            // The space id given to start comes back as the beacon's s parameter.
            assertEquals("space1", beacon.getQueryParameter("s"));
            assertEquals("location", beacon.getQueryParameter("evt"));
            // The latitude 35.68 of the delivered fix shows up as lat.
            assertEquals("35.68", beacon.getQueryParameter("lat"));
            // The cookie is stored after the response arrives, so this waits until it reads
            // non-empty.
            TabTestSupportKt.runUntilRest(() -> !new YSSensPvRequest(app).getBcookie().isEmpty());
            assertEquals("abc123", new YSSensPvRequest(app).getBcookie());

            // Logged out, the update is only logged.
            sensor.setLogin(false);
            deliverLocation();
            // nextRequest gives null when no request came in.
            assertNull(TabTestSupportKt.nextRequest(server));
        }
    }
}
