/*
 * Shows the newsflash opt-in row and sends changes to the server. A click optimistically toggles
 * the checkbox, disables the row and shows a progress dialog. It then chains push token, GUID and
 * opt-in POST. The POST carries the news flag from the checkbox and every other flag from stored
 * preferences. On success the news opt-in is saved and logged. On error the toggle is reverted and
 * an error dialog appears. onPause cancels the request, and onResume resets the checkbox from the
 * preference.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder

/**
 * Newsflash item on the notification settings screen.
 *
 * Sends the opt-in change to the server when the item is clicked, sends logs and sets up the item.
 */
class NewsflashFragment : Fragment(), PushItemView.PushItemListener {

    companion object {
        private fun loadGuid(fragment: NewsflashFragment, view: PushItemView, pushDidToken: String): SingleSource<PushOptin> {
            // The GUID is fetched after the token, and both feed the registration request.
            return fragment.loginService.getGuidSingle().flatMap {
                registerPushOptin(fragment, view, pushDidToken, it)
            }
        }

        private fun registerPushOptin(fragment: NewsflashFragment, view: PushItemView, pushDidToken: String, guid: String): SingleSource<PushOptin> {
            // Only the news flag comes from the view, which is already toggled. The other flags
            // and the area code come from stored state, so they are sent unchanged.
            return fragment.pushService.postPushOptin(
                pushDidToken,
                fragment.pushOptinField
                    .setNews(view.isChecked)
                    .setDisaster(fragment.pushPreference.disasterOptin())
                    .setEmergency(fragment.pushPreference.emergencyOptin())
                    .setWeather(fragment.pushPreference.weatherOptin())
                    .setAreaCode(fragment.locationService.regionCode)
                    .setRain(fragment.pushPreference.rainOptin())
                    .setGuid(guid)
            )
        }

        private fun onOptinSuccess(fragment: NewsflashFragment, optin: PushOptin) {
            // The preference is written only after the server accepts, so it follows what the
            // server holds.
            fragment.pushPreference.saveNewsOptin(fragment.newsflashView.isChecked)
            fragment.handleResult(true)
            ServiceLogger2.send(SettingLogEvents.SettingLogEvent.switchNewsflash(fragment.newsflashView.isChecked))
        }

        private fun onOptinError(fragment: NewsflashFragment, t: Throwable) {
            // Undoes the optimistic toggle. For example, unchecked is toggled to checked by the
            // click and back to unchecked here, matching the saved preference.
            fragment.newsflashView.toggle()
            fragment.handleResult(false)
        }
    }

    lateinit var newsflashView: PushItemView
    private lateinit var pushPreference: PushOptinPreference
    private lateinit var pushService: PushService
    private lateinit var loginService: LoginService
    private lateinit var locationService: LocationService
    private lateinit var pushOptinField: RequestBuilder

    /**
     * Starts disposed, so the first dispose in onItemClick has no effect.
     */
    private var subscription: Disposable = Disposables.disposed()

    private var serviceProvider: ServiceProviders = DefaultSettingComponent()

    init {
        // A retained instance keeps subscription and services across configuration changes.
        retainInstance = true
    }

    private fun handleResult(success: Boolean) {
        // fragmentManager is null when detached, and then the dismiss is skipped.
        if (fragmentManager != null) {
            ProgressDialogFragment.dismissDialog(fragmentManager, "progress_dialog")
        }
        // Re-enabled on both outcomes, which ends the lock set in onItemClick.
        newsflashView.isClickable = true
        if (success) {
            return
        } else {
            AlertDialogBuilder(this)
                .message(R.string.push_optin_setting_error_message)
                .positiveButton(R.string.dialog_positive_button_common_ok)
                .tag("error_dialog")
                .show(NoCallbackAlertDialogFragment::class.java)
        }
    }

    /**
     * The token fetch and the POST run on the background scheduler. Both callbacks run on the main
     * thread, where they touch views.
     */
    private fun subscribeToPushUpdates(view: PushItemView): Disposable {
        return pushService.fetchPushDidToken()
            .flatMap { loadGuid(this, view, it) }
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(
                { onOptinSuccess(this, it) },
                { onOptinError(this, it) }
            )
    }

    override fun onItemClick(v: PushItemView) {
        // Blocks repeat taps until handleResult or onResume re-enables the row.
        newsflashView.isClickable = false
        // Toggled first because registerPushOptin reads isChecked as the requested value.
        v.toggle()
        if (fragmentManager != null) {
            ProgressDialogFragment.showDialog(fragmentManager, "progress_dialog", getString(R.string.progress_dialog_setting_confirm))
        }

        // Replace the previous request with the latest on every update.
        subscription.dispose()
        subscription = subscribeToPushUpdates(v)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_push_item, container, false)

        // The services are fetched again on each view creation from serviceProvider.
        pushPreference = serviceProvider.providePushPreference()
        pushService = serviceProvider.providePushService()
        loginService = serviceProvider.provideLoginService()
        locationService = serviceProvider.provideLocationService()
        pushOptinField = serviceProvider.providePushOptinField()

        newsflashView = rootView.findViewById(R.id.push_item_fragment)
        newsflashView.run {
            showIcon()
            setIcon(R.drawable.ic_newstopic_pop)
            setTitle(R.string.push_optin_setting_title_newsflash)
            showSubTitle()
            setSubTitle(R.string.push_optin_setting_subtitle_newsflash)
            showCheckBox()
            setOnItemClickListener(this@NewsflashFragment)
            // Tags the row with the newsflash notification channel.
            setChannelType(NotificationChannelType.NEWSFLASH)
        }
        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Once disposed, neither callback runs, so the row stays disabled and possibly toggled
        // until onResume restores both from the preference.
        subscription.dispose()
        if (fragmentManager != null) {
            ProgressDialogFragment.dismissDialog(fragmentManager, "progress_dialog")
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops any toggle the server never confirmed.
        newsflashView.isChecked = pushPreference.newsOptin()
        newsflashView.isClickable = true
    }
}
