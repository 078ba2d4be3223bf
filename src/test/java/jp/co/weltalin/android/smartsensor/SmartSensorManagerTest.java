/*
 * Checks the sensor beacon manager and its log database under Robolectric. A sampled device sends
 * enter and leave beacons for an application session, a device outside the sample sends none, and
 * the stored log count follows inserts and deletes. Before each test the database helper singleton
 * is cleared by reflection, so getInstance builds a new one. Sampling is decided by writing a
 * fixed random number into the sampling preferences, and beacons go to a MockWebServer set as the
 * manager's server.
 */
package jp.co.weltalin.android.smartsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SmartSensorManagerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /** The database helper is a process-wide singleton; each test is a new process with its own files. */
    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field instance = SmartSensorDatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The first argument is null because mInstance is a static field.
        instance.set(null, null);
    }

    private void setSampled(int random) {
        // commit writes synchronously, so the stored number is in place before the manager reads
        // it.
        context.getSharedPreferences(SmartSensorSamplingManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt("PREF_SMART_SENSOR_RANDOM_NUMBER", random).commit();
    }

    @Test
    public void applicationSessionSendsEnterAndLeaveBeacons() throws Exception {
        // 0 puts the device in the sample, while the last test uses the target rate itself to put
        // it outside.
        setSampled(0);
        try (MockWebServer server = new MockWebServer()) {
            // One empty response is queued for each beacon, enter and leave.
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            SmartSensorManager.setServer("http", server.getHostName() + ":" + server.getPort());
            SmartSensorManager manager = new SmartSensorManager(context, "app1", "bc", null);
            manager.startApplicationSession();
            manager.endApplicationSession();

            StringBuilder events = new StringBuilder();
            // The two beacons may arrive in either order, so each event name is collected and both
            // are checked together.
            for (int i = 0; i < 2; i++) {
                RecordedRequest request = TabTestSupportKt.nextRequest(server);
                assertNotNull(request);
                Uri beacon = Uri.parse(request.getPath());
                assertEquals("/clear.gif", beacon.getPath());
                assertEquals("app1", beacon.getQueryParameter("aid"));
                // The bc value given to the constructor is sent as the B cookie.
                assertEquals("B=bc", request.getHeader("Cookie"));
                // The event name is the first comma-separated part of the evnt,t parameter.
                events.append(beacon.getQueryParameter("evnt,t").split(",")[0]).append(' ');
            }
            assertTrue(events.toString(), events.toString().contains("enter ") && events.toString().contains("leave "));
        }
    }

    @Test
    public void recordCountIsTheNumberOfStoredLogs() {
        SmartSensorDatabaseHelper.setAppId("app1");
        SmartSensorDatabaseHelper db = SmartSensorDatabaseHelper.getInstance(context);
        db.insertLog("a");
        db.insertLog("b");
        db.insertLog("c");
        // Deleting "a" removes one of the three stored logs, which leaves 2.
        db.deleteRecode("a");
        assertEquals(2, db.getRecordCount());
    }

    @Test
    public void deviceOutsideTheSampleSendsNothing() throws Exception {
        setSampled(SmartSensorManager.SAMPLING_TARGET_RATE);
        try (MockWebServer server = new MockWebServer()) {
            SmartSensorManager.setServer("http", server.getHostName() + ":" + server.getPort());
            SmartSensorManager manager = new SmartSensorManager(context, "app1", null, null);
            manager.startApplicationSession();
            manager.endApplicationSession();
            // nextRequest gives null when nothing arrived, so no beacon was sent.
            assertNull(TabTestSupportKt.nextRequest(server));
        }
    }
}
