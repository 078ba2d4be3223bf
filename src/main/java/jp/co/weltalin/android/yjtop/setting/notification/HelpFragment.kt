/*
 * Shows one help row on the notification settings screen. The row is drawn by a PushItemView
 * configured in onViewCreated. Tapping the row sends a click log and opens the help page in a
 * browser intent.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingNotificationHelpBinding

/**
 * Help item on the notification settings screen.
 *
 * Opens the help page and sends a click log.
 */
class HelpFragment : Fragment() {

    companion object {
        /**
         * Takes the fragment explicitly because the companion has no instance of its own.
         */
        private fun openHelpPage(fragment: HelpFragment, item: PushItemView) {
            // When the fragment is detached it returns before logging, so neither the log nor the
            // navigation happens.
            val context = fragment.context ?: return

            // The log is sent before the activity starts, so the click is recorded even if the
            // launch fails.
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.clickHelp())
            fragment.startActivity(BrowserIntents.createIntent(context, "https://help.example/article/notification"))
        }
    }

    private var binding: FragmentSettingNotificationHelpBinding by BindingDelegates.of(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSettingNotificationHelpBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Icon, subtitle and arrow are shown, while the title and checkbox are hidden. The
        // subtitle padding is reset to zero.
        binding.pushItem.let {
            it.icon.visibility = View.VISIBLE
            it.icon.setImageResource(R.drawable.ic_help_pop_grey)
            it.title.visibility = View.GONE
            it.subTitle.visibility = View.VISIBLE
            it.subTitle.setPadding(0, 0, 0, 0)
            it.subTitle.setText(R.string.push_optin_setting_subtitle_help)
            it.checkBox.visibility = View.GONE
            it.arrow.visibility = View.VISIBLE
            it.root.setOnItemClickListener { item -> openHelpPage(this, item) }
        }
    }
}
