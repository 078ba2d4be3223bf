/*
 * Robolectric test of the version check flow. A MockWebServer serves an update XML whose latest
 * version is filled in by String.format, and the service is driven directly through
 * onHandleIntent. The default service intent only schedules a daily alarm, so the helper sends a
 * forced-download intent afterwards and polls the application's recorded broadcasts for the
 * completion. A second service instance then asks for the dialog, the receiver turns that
 * broadcast into an activity start, and the dialog activity shows an AlertDialog whose title and
 * positive button text come from the XML.
 */
package jp.co.weltalin.android.common.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import jp.co.weltalin.android.yjtop.stream2.TabTestSupportKt;
import jp.co.weltalin.android.yjtop.versioncheck.YJAVersionCheckReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class YVersionCheckTest {

    /**
     * The %s slot takes the server's latest version; the single ok button's title, Update now, is
     * what the dialog test reads back from the positive button.
     */
    private static final String UPDATE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>"
            + "<VersionInfo minOSVersion=\"5.0\"><LatestAppVersion>%s</LatestAppVersion>"
            + "<NotificationInfo type=\"force\"><Version>*</Version>"
            + "<Title>Update</Title><Message>New version</Message>"
            + "<Button order=\"1\" type=\"ok\"><Title>Update now</Title><Action>https://store.example/app</Action></Button>"
            + "</NotificationInfo></VersionInfo></Root>";

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Returns the download-completed broadcast. Only one response is enqueued, and the default
     * intent is expected to schedule rather than fetch, so the forced intent is the one that gets
     * the body.
     */
    private Intent download(MockWebServer server, String latest) throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(UPDATE_XML, latest)));
        YVersionCheckService service = Robolectric.setupService(YVersionCheckService.class);
        // The default action schedules the download; the forced one fetches the version file now.
        service.onHandleIntent(YVersionCheckService.getServiceIntent(app, server.url("/update.xml").toString()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 24 * 60 * 60 * 1000 = 86 400 000 ms, a repeat interval of one day.
        assertEquals(24 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);

        Intent force = new Intent(app, YVersionCheckService.class).setAction(YVersionCheckService.ACTION_FORCE_DOWNLOAD)
                .putExtra(YVersionCheckService.EXTRA_UPDATE_XML_URL, server.url("/update.xml").toString());
        service.onHandleIntent(force);
        return awaitBroadcast(YVersionCheckService.ACTION_DOWNLOAD_COMPLETED);
    }

    /**
     * Hands waitFor a check that scans the recorded broadcasts in send order and returns the first
     * with this action; returning null makes waitFor keep waiting.
     */
    private Intent awaitBroadcast(String action) {
        return TabTestSupportKt.waitFor("the broadcast " + action, () -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        });
    }

    @Test
    public void newerVersionOnServerShowsTheUpdateDialog() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // 10.2.0 must count as newer than the installed app for the completion broadcast to
            // carry found-update true.
            Intent completed = download(server, "10.2.0");
            assertTrue(completed.getBooleanExtra(YVersionCheckService.EXTRA_FOUND_UPDATE, false));

            // Cleared so awaitBroadcast can only match a broadcast sent after this point, not one
            // left from the download.
            shadowOf(app).clearBroadcastIntents();
            YVersionCheckService service = Robolectric.setupService(YVersionCheckService.class);
            service.onHandleIntent(new Intent(app, YVersionCheckService.class)
                    .setAction(YVersionCheckService.ACTION_SHOW_UPDATE_DIALOG)
                    .putExtra(YVersionCheckService.EXTRA_IS_VERTICAL, false));
            Intent show = awaitBroadcast(YVersionCheckService.ACTION_SHOW_UPDATE_DIALOG);
            // The broadcast is explicit, addressed to the receiver class, so the test delivers it
            // by calling onReceive itself.
            assertEquals(YJAVersionCheckReceiver.class.getName(), show.getComponent().getClassName());

            new YJAVersionCheckReceiver().onReceive(app, show);
            Intent dialogIntent = shadowOf(app).getNextStartedActivity();
            assertEquals(YVersionCheckDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
            // setup runs the activity up to resume; the dialog has to be shown by then for
            // getLatestDialog to return it.
            Robolectric.buildActivity(YVersionCheckDialogActivity.class, dialogIntent).setup();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertNotNull(dialog);
            assertEquals("Update", shadowOf(dialog).getTitle().toString());
            assertEquals("Update now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
    }
}
