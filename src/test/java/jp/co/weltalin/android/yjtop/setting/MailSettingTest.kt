package jp.co.weltalin.android.yjtop.setting

import android.app.job.JobScheduler
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.android.yjtop.setting.notification.PushItemView
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.yconnect.core.http.YConnectServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The new-mail notification rows of the notification settings (signed in): the switch starts the mail check, the interval is kept. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MailSettingTest {

    @After
    fun restoreSignInServer() {
        YConnectServer.baseUrl = null
    }

    @Test
    fun theMailSwitchStartsTheCheckAndTheChosenIntervalIsKept() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val registry = DomainRegistry.init(app)
        NotificationHelper.init(app)
        SignInTestSupport().storeLogin("yid1")
        YConnectServer.baseUrl = "http://127.0.0.1:1"
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 3)).setup().get()
        val mail = settings.findViewById<PushItemView>(R.id.push_item_mail)
        val interval = settings.findViewById<PushItemView>(R.id.push_item_interval)
        assertFalse(interval.isEnabled)

        mail.performClick()

        assertTrue(registry.preferenceRepositories.mailNotification().isEnabled())
        assertEquals(1, app.getSystemService(JobScheduler::class.java).allPendingJobs.size)
        assertTrue(interval.isEnabled)

        interval.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 2, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(60, registry.preferenceRepositories.mailNotification().getInterval())
        assertEquals("60" + settings.getString(R.string.setting_mail_interval_suffix),
            interval.findViewById<android.widget.TextView>(R.id.push_item_sub_title).text.toString())
    }
}
