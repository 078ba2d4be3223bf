/*
 * Checks the breakpoint-push model download in two parts. Scheduling through
 * ModelDownloadScheduler books a daily alarm and stores a delay of less than a day in
 * BreakPointPreferences. ModelDownloader.getInstance then downloads from the model URL stored in
 * the same preferences. A served body is written to the model file and reported as true, while a
 * failing answer reports false and leaves the stored file as it was.
 */
package jp.co.weltalin.android.yjnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

import jp.co.weltalin.android.yjnotification.breakpointpush.ModelDownloadScheduler;
import jp.co.weltalin.android.yjnotification.breakpointpush.model.ModelDownloader;
import jp.co.weltalin.android.yjnotification.breakpointpush.preference.BreakPointPreferences;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ModelDownloadTest {

    @Test
    public void scheduledDownloadStoresTheModel() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ModelDownloadScheduler.scheduleModelDownload(context, false);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The app's start books the mail check too: the download is the daily one.
        boolean daily = false;
        // Other alarms can be booked as well, so the loop looks for any alarm whose interval is
        // INTERVAL_DAY instead of checking a count.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            daily |= alarm.interval == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(daily);
        long delay = new BreakPointPreferences(context).getModelDownloadDelay();
        // 86_400_000 ms is one day, so the delay falls somewhere within the first day.
        assertTrue(delay >= 0 && delay < 86_400_000L);

        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in order: the model body for the first download, then a 500 for
            // the second.
            server.enqueue(new MockResponse().setBody("model-v1"));
            server.enqueue(new MockResponse().setResponseCode(500));
            // Stored before downloadNow so that the download goes to the mock server.
            new BreakPointPreferences(context).setModelUrl(server.url("/model").toString());

            ModelDownloader downloader = ModelDownloader.getInstance();
            assertTrue(downloader.downloadNow(context));
            File model = downloader.getModelFile(context);
            // The file's bytes are decoded as UTF-8 and compared with the served body.
            assertEquals("model-v1", new String(Files.readAllBytes(model.toPath()), "UTF-8"));

            // A failed download keeps the model already stored.
            assertFalse(downloader.downloadNow(context));
            assertEquals("model-v1", new String(Files.readAllBytes(model.toPath()), "UTF-8"));
        }
    }
}
