/*
 * Shows three weather notification checkbox items (rain cloud, heats, temperature difference) and,
 * when one is tapped, sends the push opt-in server call for that item. A tap flips the item at
 * once, then fetches a push token and a login guid, posts an opt-in request built from stored
 * flags plus the tapped item's new state, and on success saves that state and logs it. On failure
 * the item is flipped back and an error dialog shown. One subscription field holds the running
 * request; a new click or onPause disposes it. onViewCreated must run before any click or
 * onResume, since it sets the lateinit services and views they use.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.common.autoCleared
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.databinding.FragmentSettingNotificationWeatherInfoBinding
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.network.api.request.RequestBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogEvents
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment

class WeatherInfoFragment : Fragment(R.layout.fragment_setting_notification_weather_info),
    PushItemView.PushItemListener {

    init {
        // Keeps this instance across configuration changes, so fields such as subscription and
        // providers outlive the view, while the views are bound again in each onViewCreated.
        retainInstance = true
    }

    private var binding: FragmentSettingNotificationWeatherInfoBinding by autoCleared()

    private lateinit var rainCloudView: PushItemView
    private lateinit var heatsView: PushItemView
    private lateinit var temperatureDiffView: PushItemView
    private lateinit var pushPreference: PushOptinPreference
    private lateinit var pushService: PushService
    private lateinit var loginService: LoginService
    private lateinit var locationService: LocationService
    /**
     * Starts already disposed so that onItemClick, finishSubscribe and onPause can call dispose()
     * before any request has run, without a null check.
     */
    private var subscription: Disposable = Disposables.disposed()
    /**
     * Supplies the preference, services and request builder read in onViewCreated and
     * buildRequest.
     */
    private var providers: ServiceProviders = DefaultSettingComponent()

    override fun onItemClick(view: PushItemView) {
        // Disposing the previous request fires its doFinally, which dismisses the progress dialog
        // and makes that item clickable again before the new request starts.
        subscription.dispose()
        subscription = subscribePush(view)
    }

    private fun subscribePush(view: PushItemView): Disposable {
        // Token, then guid, then the opt-in post run on the io scheduler; results come back on the
        // main thread, where the views and preference are touched.
        return pushService.fetchPushDidToken()
            .flatMap { fetchLoginGuid(view, it) }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSubscribe { onSubscribeStart(view, it) }
            .doFinally { finishSubscribe(view) }
            .subscribe({ saveOptinAndLog(view, it) }, { onOptinError(view, it) })
    }

    private fun finishSubscribe(view: PushItemView) {
        subscription.dispose()
        dismissProgress()
        // Undoes the click lock set in onSubscribeStart.
        view.isClickable = true
    }

    private fun saveOptinAndLog(view: PushItemView, optin: PushOptin) {
        // Any view that is neither rainCloudView nor heatsView is treated as the temperature
        // difference item; the stored flag is only written here, after the server accepted the
        // change.
        when (view) {
            rainCloudView -> {
                pushPreference.setRainCloudEnabled(view.isChecked)
                ServiceLogger2.log(SettingLogEvents.SettingLogEvent.rainCloudSwitch(rainCloudView.isChecked))
            }
            heatsView -> {
                pushPreference.setHeatsEnabled(view.isChecked)
                ServiceLogger2.log(SettingLogEvents.SettingLogEvent.heatsSwitch(heatsView.isChecked))
            }
            else -> {
                pushPreference.setTemperatureDiffEnabled(view.isChecked)
                ServiceLogger2.log(SettingLogEvents.SettingLogEvent.temperatureDiffSwitch(temperatureDiffView.isChecked))
            }
        }
    }

    private fun onOptinError(view: PushItemView, error: Throwable) {
        // Revert the toggle made when the request started.
        view.toggle()
        showErrorDialog()
    }

    private fun fetchLoginGuid(view: PushItemView, pushDidToken: String): Single<PushOptin> {
        // The guid is fetched only after the token arrives; both are passed on to build and post
        // the request.
        return loginService.getGuidSingle()
            .flatMap { registerPushToken(pushDidToken, view, it) }
    }

    private fun registerPushToken(
        pushDidToken: String,
        view: PushItemView,
        guid: String
    ): Single<PushOptin> {
        return registerBuilder(pushDidToken, view, guid)
    }

    private fun registerBuilder(
        pushDidToken: String,
        view: PushItemView,
        guid: String
    ): Single<PushOptin> {
        val params = buildRequest(view, guid)
        // The token goes as its own argument; guid, area code and flags travel in the builder.
        return pushService.postPushOptin(pushDidToken, params)
    }

    // The changed item takes the view's state; the other flags of the same request keep their stored values.
    private fun buildRequest(view: PushItemView, guid: String): RequestBuilder {
        val builder = providers.providePushOptinField()
        // The state read is the one already flipped in onSubscribeStart, so tapping an unchecked
        // heats item sends setHeats(true) with rain cloud from the preference. The rain cloud and
        // heats branches never set temperature difference; the else branch sets only temperature
        // difference, area code and guid.
        when (view) {
            rainCloudView -> builder.setNews(pushPreference.newsOptin())
                .setDisaster(pushPreference.disasterOptin())
                .setEmergency(pushPreference.emergencyOptin())
                .setWeather(pushPreference.weatherOptin())
                .setHeats(pushPreference.isHeatsEnabled())
                .setRainCloud(view.isChecked)
                .setAreaCode(locationService.regionCode)
                .setGuid(guid)
            heatsView -> builder.setNews(pushPreference.newsOptin())
                .setDisaster(pushPreference.disasterOptin())
                .setEmergency(pushPreference.emergencyOptin())
                .setWeather(pushPreference.weatherOptin())
                .setHeats(view.isChecked)
                .setRainCloud(pushPreference.isRainCloudEnabled())
                .setAreaCode(locationService.regionCode)
                .setGuid(guid)
            else -> builder.setTemperatureDiff(view.isChecked)
                .setAreaCode(locationService.regionCode)
                .setGuid(guid)
        }
        return builder
    }

    private fun onSubscribeStart(view: PushItemView, disposable: Disposable) {
        // Blocks repeated taps on this item until finishSubscribe runs; the other items stay
        // clickable, and tapping one cancels this request.
        view.isClickable = false
        // Toggle right away; onOptinError toggles back on failure.
        view.toggle()
        showProgress()
    }

    private fun showProgress() {
        // parentFragmentManager throws when the fragment is not attached, and this can be reached
        // from doFinally after detachment.
        if (!isAdded) {
            return
        }

        // The same tag is used in dismissProgress to find this dialog.
        ProgressDialogFragment.showDialog(parentFragmentManager, "progress_dialog", getString(R.string.progress_network))
    }

    private fun dismissProgress() {
        if (!isAdded) {
            return
        }

        ProgressDialogFragment.dismissDialog(parentFragmentManager, "progress_dialog")
    }

    private fun showErrorDialog() {
        // Title and OK button only; the dialog reports nothing back to the fragment.
        AlertDialogBuilder(this)
            .title(R.string.db_app_open_dialog_title)
            .positiveButton(R.string.ok)
            .tag("error_dialog")
            .show(NoCallbackAlertDialogFragment::class.java)
    }

    override fun onPause() {
        super.onPause()
        // A request cut off here is not reverted by onOptinError; the flipped checkbox is
        // corrected by onResume, which reloads the stored flags.
        subscription.dispose()
        dismissProgress()
    }

    override fun onResume() {
        super.onResume()
        // Stored flags change only on a successful request, so this resets any item left flipped
        // by a cancelled or failed one.
        rainCloudView.isChecked = pushPreference.isRainCloudEnabled()
        heatsView.isChecked = pushPreference.isHeatsEnabled()
        temperatureDiffView.isChecked = pushPreference.isTemperatureDiffEnabled()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit fields must be set before onResume and before any click, both of which
        // use them.
        pushPreference = providers.providePushPreference()
        pushService = providers.providePushService()
        loginService = providers.provideLoginService()
        locationService = providers.provideLocationService()
        binding = FragmentSettingNotificationWeatherInfoBinding.bind(view)

        with(binding) {

            // The three items differ only in icon and texts; each uses the WEATHER_INFO channel
            // and routes its clicks to onItemClick, which tells them apart by identity in the when
            // blocks.
            rainCloudView = rainCloudItem.root
            with(rainCloudView) {
                showIcon()
                setIcon(R.drawable.ic_notification_cloud)
                setTitle(R.string.setting_push_weather_checkbox)
                showSubTitle()
                setSubTitle(R.string.setting_push_weather_desc)
                showCheckBox()
                setOnItemClickListener(this@WeatherInfoFragment)
                setChannelType(NotificationChannelType.WEATHER_INFO)
            }

            heatsView = heatsItem.root
            with(heatsView) {
                showIcon()
                setIcon(R.drawable.ic_notification_heat)
                setTitle(R.string.setting_push_heats_checkbox)
                showSubTitle()
                setSubTitle(R.string.setting_push_heats_desc)
                showCheckBox()
                setOnItemClickListener(this@WeatherInfoFragment)
                setChannelType(NotificationChannelType.WEATHER_INFO)
            }

            temperatureDiffView = temperatureDiffItem.root
            with(temperatureDiffView) {
                showIcon()
                setIcon(R.drawable.ic_notification_different_temperature)
                setTitle(R.string.setting_push_temperature_checkbox)
                showSubTitle()
                setSubTitle(R.string.setting_push_temperature_desc)
                showCheckBox()
                setOnItemClickListener(this@WeatherInfoFragment)
                setChannelType(NotificationChannelType.WEATHER_INFO)
            }
        }
    }

    companion object
}
