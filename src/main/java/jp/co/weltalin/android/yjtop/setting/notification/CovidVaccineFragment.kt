/*
 * Drives one settings row that switches COVID-19 vaccine push notifications on or off. Each resume
 * loads the switch from the stored preference. A click flips the switch at once, then requests the
 * push token, then the GUID, and sends an opt-in registration built from location and the stored
 * opt-in settings. Success saves the new state and logs the click; failure flips the switch back
 * and shows an error dialog. Dependencies are assigned in onViewCreated, so onResume and clicks
 * need that to have run first, and `disposable` holds the one in-flight registration.
 */
package jp.co.weltalin.android.yjtop.setting.notification

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import databinding.SettingNotificationBinding
import dialog.AlertDialogBuilder
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment
import jp.co.weltalin.android.yjtop.domain.model.PushOptin
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingScreenLogger
import jp.co.weltalin.android.yjtop.setting.ProgressDialogFragment
import logging.LogSender
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import optin.PushOptinRequest
import push.PushService
import jp.co.weltalin.android.yjtop.AppSchedulers

class CovidVaccineFragment : Fragment(R.layout.fragment_setting_notification), PushItemView.OnItemClickListener {

    companion object {
        private const val TAG_ERROR_DIALOG: String = "error_dialog"
        private const val TAG_PROGRESS_DIALOG: String = "progress_dialog"
    }

    private lateinit var pushPreference: PushPreference
    private lateinit var pushService: PushService
    private lateinit var loginService: LoginService
    private lateinit var locationService: LocationService
    private lateinit var pushOptinField: PushOptinRequest

    /**
     * Starts out already disposed, so the first dispose() in onItemClick or onPause does nothing.
     */
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Null from onDestroyView until the next onViewCreated; getPushView() throws if called in that
     * gap.
     */
    private var binding: SettingNotificationBinding? = null

    private fun getPushView(): PushItemView {
        return binding!!.settingNotificationPushCovidVaccine.root
    }

    /**
     * Every service field below is taken from here in onViewCreated; the lateinit fields stay
     * unset until then.
     */
    private var dependencies: ServiceProvider = DefaultServiceProvider()

    init {
        // The instance survives configuration changes, but the view does not, so onViewCreated
        // binds again each time.
        retainInstance = true
    }

    override fun onResume() {
        super.onResume()

        val pushView = getPushView()
        // A request disposed in onPause reaches neither onRegisterSuccess nor onRegisterError, so
        // this reload resets any switch flip that never got a result.
        val setting = pushPreference.isCovidVaccineEnabled()
        pushView.setChecked(setting)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Cancels an in-flight registration when leaving, which also runs onRegisterFinish through
        // doFinally.
        disposable.dispose()
        dismissProgressDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pushPreference = dependencies.pushPreference()
        pushService = dependencies.pushService()
        loginService = dependencies.loginService()
        locationService = dependencies.locationService()
        pushOptinField = dependencies.pushOptinField()

        binding = SettingNotificationBinding.bind(view)

        getPushView().apply {
            showIcon()
            setIcon(R.drawable.icon_geofence)
            setTitle(R.string.setting_category_covid19_vaccine)
            showSubTitle()
            setSubTitle(R.string.setting_category_covid19_vaccine_notice)
            showSwitch()
            setOnItemClickListener(this@CovidVaccineFragment)
            setChannelType(NotificationChannelType.COVID_VACCINE)
        }
    }

    override fun onItemClick(push: PushItemView) {
        // Cancels any earlier request so that at most one registration is active.
        disposable.dispose()
        disposable = registerPush(push)
    }

    private fun registerPush(push: PushItemView): Disposable {
        // The token, GUID and registration calls run on the io scheduler, while the start, finish,
        // success and error callbacks run on the main thread.
        return pushService.pushDidToken
            .flatMap { didToken -> fetchGuid(push, didToken) }
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .doOnSubscribe { onRegisterStart(push, this) }
            .doFinally { onRegisterFinish(this, push) }
            .subscribe({ pushOptin ->

                onRegisterSuccess(this, push, pushOptin)

            }, {
                onRegisterError(push, this, it)
            })
    }

    private fun fetchGuid(push: PushItemView, didToken: String) = loginService.getGuid()
        .flatMap { registerWithGuid(this@CovidVaccineFragment, push, didToken, it) }

    private fun registerWithGuid(
        target: CovidVaccineFragment,
        push: PushItemView,
        didToken: String,
        guid: String,
    ) = with(target) {
        // isChecked() here already reflects the flip from onRegisterStart, so the request carries
        // the state the user is switching to.
        val pushObject = pushOptinField.covidVaccine(push.isChecked())
            .locationInfo(locationService.getLocationInfo())
            .optinSettings(pushPreference.getOptinSettings())
            .optinOptions(pushPreference.getOptinOptions())
            .guid(guid)

        return@with pushService.registerOptin(didToken, pushObject)
    }

    private fun onRegisterStart(push: PushItemView, target: CovidVaccineFragment) {
        push.setClickable(false)
        // The flip happens before any network call; onRegisterError undoes it if the request
        // fails.
        push.toggle()
        target.showProgressDialog()
    }

    private fun onRegisterFinish(f: CovidVaccineFragment, push: PushItemView) {
        f.disposable.dispose()
        f.dismissProgressDialog()
        push.setClickable(true)
    }

    private fun onRegisterSuccess(target: CovidVaccineFragment, push: PushItemView, pushOptin: PushOptin?) {
        // The preference changes only after the server accepts the registration.
        target.pushPreference.setCovidVaccineEnabled(push.isChecked())

        LogSender.send(SettingScreenLogger.ClickLogs.covidVaccine(push.isChecked()))
    }

    private fun onRegisterError(push: PushItemView, f: CovidVaccineFragment, throwable: Throwable?) {
        // Restores the switch to its state before the click.
        push.toggle()
        f.showErrorDialog()
    }

    private fun showErrorDialog() {
        AlertDialogBuilder(this)
            .title(R.string.always_register_locationInfo_error_title)
            .message(R.string.always_register_locationInfo_error_message)
            .tag(CovidVaccineFragment.TAG_ERROR_DIALOG)
            .show(NoCallbackAlertDialogFragment::class.java)
    }

    private fun showProgressDialog() {
        // parentFragmentManager would throw when detached, so nothing is shown or dismissed then.
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.showDialog(
            parentFragmentManager, TAG_PROGRESS_DIALOG, getString(R.string.auth_login_wait)
        )
    }

    private fun dismissProgressDialog() {
        if (!isAdded) {
            return
        }
        ProgressDialogFragment.dismissDialog(parentFragmentManager, TAG_PROGRESS_DIALOG)
    }
}
