package jp.co.weltalin.android.yjtop.onlineapp

import android.os.Bundle
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.GrantScreen
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.PassScreen
import jp.co.weltalin.android.yjtop.smartsensor.sensor.SmartSensor

/**
 * Holds the signature shown on the ready screen and records the screen tracking for both sensors.
 * The default screens are casts of each sensor's screen, so constructing it with a sensor whose
 * screen is another type throws ClassCastException.
 */
class SignReadyPresenter(
        private val view: SignView,
        private val onlineApplicationService: OnlineApplicationService,
        private val input: OnlineApplication,
        bundle: Bundle? = null,
        private val passSmartSensor: SmartSensor<PassScreen>,
        private val grantSmartSensor: SmartSensor<GrantScreen>,
        private val passScreen: PassScreen = passSmartSensor.screen as PassScreen,
        private val grantScreen: GrantScreen = grantSmartSensor.screen as GrantScreen
) : SignPresenter2 {

    /**
     * A signature saved by saveState is reused, so a recreated screen shows it without fetching
     * again.
     */
    private var signatureBytes: ByteArray? = bundle?.getByteArray(SIGNATURE_KEY)

    // region disposable

    private var disposable: Disposable = Disposables.disposed()

    // endregion

    // region lifecycle

    override fun onPause() {
        // リクエスト中なら止める
        if (!disposable.isDisposed) {
            // The request will not deliver a result after this, so the loading dialog is hidden
            // here.
            disposable.dispose()

            // LoadingDialogの表示を消す
            view.hideLoading()
        }

        // smart sensor のイベントを止める
        passSmartSensor.stop()
        grantSmartSensor.stop()
    }

    override fun onResume() {
        // smart sensorを開始
        passSmartSensor.start()
        // Each sensor is started before its screen event is sent, and both before any track call
        // below.
        passScreen.sendEvent(passScreen.createEvent(input.procedureId, input.municipalityName))
        grantSmartSensor.start()
        grantScreen.sendEvent(grantScreen.createEvent(input.procedureId, input.municipalityName))

        passSmartSensor.track(passScreen.passEvents().showPassword())
        passSmartSensor.track(passScreen.passEvents().showPasswordHint())
        passSmartSensor.track(passScreen.passEvents().showPassCard())

        // データがあれば署名を表示し、なければデータ取得API
        signatureBytes?.let {
            view.showSignature(it)
        } ?: fetchReadyData()
    }

    /**
     * Nothing is written without a signature, so a restored presenter then fetches again.
     */
    override fun saveState(bundle: Bundle) {
        signatureBytes?.let {
            bundle.putByteArray(SIGNATURE_KEY, it)
        }
    }

    // endregion

    // region event

    override fun updatePassInfo() {
        passSmartSensor.track(passScreen.passEvents().showPassInfo())
    }

    override fun updatePassScreens() {
        passSmartSensor.track(passScreen.passEvents().showPassword())
        passSmartSensor.track(passScreen.passEvents().showPasswordHint())
        passSmartSensor.track(passScreen.passEvents().showPassCard())
        passSmartSensor.track(passScreen.passEvents().showPassInfo())
    }

    override fun trackPassLink() {
        passSmartSensor.track(passScreen.readyEvents().passLink())
    }

    /**
     * Restarting the sensor and resending the screen event makes later pass events follow a fresh
     * screen event. The same pattern is used for the grant sensor.
     */
    override fun resetPassSensors() {
        passSmartSensor.stop()
        passSmartSensor.start()
        passScreen.sendEvent(passScreen.createEvent(input.procedureId, input.municipalityName))
    }

    override fun trackPassStart() {
        passSmartSensor.track(passScreen.readyEvents().passStart())
    }

    override fun trackPassResume() {
        passSmartSensor.track(passScreen.readyEvents().passResume())
    }

    override fun trackPassComplete() {
        passSmartSensor.track(passScreen.readyEvents().passComplete())
    }

    override fun trackGrantError(errorCode: String) {
        // Every grant tracking group begins with a reset, so each group follows its own screen
        // event.
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().grantErrorStart(errorCode))
        grantSmartSensor.track(grantScreen.signEvents().grantErrorResult(errorCode))
        grantSmartSensor.track(grantScreen.signEvents().grantErrorDone(errorCode))
    }

    override fun trackNfcCheck() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().nfcCheckStart())
        grantSmartSensor.track(grantScreen.signEvents().nfcCheckResult())
        grantSmartSensor.track(grantScreen.signEvents().nfcCheckDone())
    }

    override fun trackCardReading() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().cardReadStart())
        grantSmartSensor.track(grantScreen.signEvents().cardReadResult())
        grantSmartSensor.track(grantScreen.signEvents().cardReadDone())
    }

    override fun trackPasswordInput() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().passwordStart())
        grantSmartSensor.track(grantScreen.signEvents().passwordInput())
        grantSmartSensor.track(grantScreen.signEvents().passwordDone())
    }

    override fun trackCardDetails() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().cardDetailsStart())
        grantSmartSensor.track(grantScreen.signEvents().cardDetailsInput())
        grantSmartSensor.track(grantScreen.signEvents().cardDetailsDone())
    }

    override fun trackSignComplete() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().signComplete())
    }

    override fun trackCardError() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().cardErrorStart())
        grantSmartSensor.track(grantScreen.signEvents().cardErrorInput())
        grantSmartSensor.track(grantScreen.signEvents().cardErrorResult())
        grantSmartSensor.track(grantScreen.signEvents().cardErrorDone())
    }

    override fun trackPasswordReset() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().passwordResetStart())
        grantSmartSensor.track(grantScreen.signEvents().passwordResetInput())
        grantSmartSensor.track(grantScreen.signEvents().passwordResetDone())
    }

    override fun trackNfcSettings() {
        resetGrantSensors()
        grantSmartSensor.track(grantScreen.signEvents().nfcSettingsStart())
        grantSmartSensor.track(grantScreen.signEvents().nfcSettingsResult())
        grantSmartSensor.track(grantScreen.signEvents().nfcSettingsDone())
    }

    override fun onErrorDialogAction(errorTag: String, option: String?) {
        // ボタン系のイベントはここでトラックする
        when (errorTag) {
            "sign_error_card_connection" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().cardConnectionAction())
                view.showSignErrorDialog()
            }
            "sign_error_with_code" -> {
                // A null or empty code still shows the dialog but tracks no code event. The close
                // and dismiss handlers skip the same way.
                option?.takeUnless(String::isNullOrEmpty)?.let {
                    grantSmartSensor.track(grantScreen.signErrorEvents().codeAction(it))
                }
                view.showSignErrorDialog()
            }
            "sign_error_unknown" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().unknownAction())
                view.showSignErrorDialog()
            }
            "sign_error_airplane_mode" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().airplaneAction())
                view.showAirplaneModeError()
            }
            "sign_error_no_nfc" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().noNfcAction())
                view.showErrorScreen()
            }
            "sign_error_password_locked" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().passwordLockedAction())
                view.showPasswordLockedError()
            }
            "sign_error_password_locked_just_now" -> {
                // This tag reuses the locked dialog but is tracked with its own event.
                grantSmartSensor.track(grantScreen.signErrorEvents().passwordLockedNowAction())
                // SIGN_ERROR_PASSWORD_LOCKED_JUST_NOW でも SIGN_ERROR_PASSWORD_LOCKED と同じエラーダイアログを出す
                view.showPasswordLockedError()
            }
            "sign_error_password_do_not_match" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().passwordMismatchAction())
                resetPassSensors()
                updatePassScreens()
            }
            "sign_error_nfc_permission" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().nfcPermissionAction())
                view.showPermissionError()
            }
            "ready_error_maintenance" -> {
                passSmartSensor.track(passScreen.readyEvents().readyMaintenanceError())
                view.showErrorScreen()
            }
            "ready_error_unknown" -> {
                passSmartSensor.track(passScreen.readyEvents().readyUnknownError())
                resetPassSensors()
                updatePassScreens()
                // This action fetches again. fetchReadyData returns early if a request is still
                // running or the device is offline.
                fetchReadyData()
            }
        }
    }

    override fun onErrorDialogRetry(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> {
                grantSmartSensor.track(grantScreen.signErrorEvents().cardConnectionRetry())
                resetPassSensors()
                updatePassScreens()
                // The pass sensor is reset before the retry, so the retry is tracked against a
                // fresh screen event.
                view.retryAfter(1L)
            }
            "ready_error_unknown" -> {
                passSmartSensor.track(passScreen.readyEvents().readyUnknownRetry())
                view.showErrorScreen()
            }
        }
    }

    override fun onErrorDialogClose(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> grantSmartSensor.track(grantScreen.signErrorEvents().cardConnectionClose())
            "sign_error_with_code" -> option?.takeUnless(String::isNullOrEmpty)
                    ?.let { grantSmartSensor.track(grantScreen.signErrorEvents().codeClose(it)) }
            "sign_error_unknown" -> grantSmartSensor.track(grantScreen.signErrorEvents().unknownClose())
            "sign_error_airplane_mode" -> grantSmartSensor.track(grantScreen.signErrorEvents().airplaneClose())
            "sign_error_no_nfc" -> grantSmartSensor.track(grantScreen.signErrorEvents().noNfcClose())
            "sign_error_password_locked" -> grantSmartSensor.track(grantScreen.signErrorEvents().passwordLockedClose())
            "sign_error_password_do_not_match" -> grantSmartSensor.track(grantScreen.signErrorEvents().passwordMismatchClose())
            "sign_error_nfc_permission" -> grantSmartSensor.track(grantScreen.signErrorEvents().nfcPermissionClose())
            "ready_error_offline" -> {
                passSmartSensor.track(passScreen.readyEvents().readyOfflineRetry())
                view.goBack()
            }
        }

        // Runs for every tag, including tags not matched above.
        resetPassSensors()
        updatePassScreens()
    }


    override fun onErrorDialogDismiss(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> grantSmartSensor.track(grantScreen.signErrorEvents().cardConnectionDismiss())
            "sign_error_with_code" -> option?.takeUnless(String::isNullOrEmpty)
                    ?.let { grantSmartSensor.track(grantScreen.signErrorEvents().codeDismiss(it)) }
            "sign_error_unknown" -> grantSmartSensor.track(grantScreen.signErrorEvents().unknownDismiss())
            "sign_error_airplane_mode" -> grantSmartSensor.track(grantScreen.signErrorEvents().airplaneDismiss())
            "sign_error_no_nfc" -> grantSmartSensor.track(grantScreen.signErrorEvents().noNfcDismiss())
            "sign_error_password_locked" -> grantSmartSensor.track(grantScreen.signErrorEvents().passwordLockedDismiss())
            "sign_error_password_do_not_match" -> grantSmartSensor.track(grantScreen.signErrorEvents().passwordMismatchDismiss())
            "sign_error_nfc_permission" -> grantSmartSensor.track(grantScreen.signErrorEvents().nfcPermissionDismiss())
            "ready_error_offline" -> {
                passSmartSensor.track(passScreen.readyEvents().readyOfflineError())
                view.goBack()
            }
        }

        // As in onErrorDialogClose, this runs for every tag.
        resetPassSensors()
        updatePassScreens()
    }

    // endregion

    // region private

    fun resetGrantSensors() {
        grantSmartSensor.stop()
        grantSmartSensor.start()
        grantScreen.sendEvent(grantScreen.createEvent(input.procedureId, input.municipalityName))
    }

    /**
     * Cached so that onResume and saveState reuse it instead of fetching again.
     */
    private fun onReady(signature: ByteArray) {
        signatureBytes = signature
        view.showSignature(signature)
    }

    private fun onError(error: Throwable) {
        when (error) {
            is OnlineApplicationService.ErrorStatusCodeException, is OnlineApplicationService.IllegalStatusCodeException -> {
                view.showSessionError()
            }
            is OnlineApplicationService.MaintenanceException -> {
                showMaintenanceError()
            }
            else -> {
                showUnknownError()
            }
        }
    }

    private fun showMaintenanceError() {
        // The reset comes first so the tracked event follows a fresh screen event.
        resetPassSensors()
        passSmartSensor.track(passScreen.passEvents().showMaintenance())
        // Not cancelable, so it is only left through its action button, handled under
        // "ready_error_maintenance".
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getString(R.string.sign_ready_error_maintenance_title),
                view.getString(R.string.sign_ready_error_maintenance_message),
                view.getString(R.string.sign_ready_error_maintenance_action),
                cancelable = false
        ), "ready_error_maintenance")
    }

    private fun showOfflineError() {
        resetPassSensors()
        passSmartSensor.track(passScreen.passEvents().showOffline())
        passSmartSensor.track(passScreen.passEvents().showOfflineRetry())

        // No action button is given, so only close and dismiss apply to this tag.
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getString(R.string.sign_ready_error_offline_title),
                view.getString(R.string.sign_ready_error_offline_message)
        ), "ready_error_offline")
    }

    private fun showUnknownError() {
        resetPassSensors()
        passSmartSensor.track(passScreen.passEvents().showUnknown())
        passSmartSensor.track(passScreen.passEvents().showUnknownRetry())

        // Not cancelable, with close and retry buttons. The tag string must match the cases in the
        // dialog handlers.
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getString(R.string.sign_error_unknown_title),
                view.getString(R.string.sign_error_unknown_message),
                view.getString(R.string.sign_error_unknown_close),
                view.getString(R.string.sign_error_unknown_retry),
                cancelable = false
        ), "ready_error_unknown")
    }

    // endregion

    // region ready

    fun fetchReadyData() {
        // Only one request at a time; a call during a request is ignored.
        if (!disposable.isDisposed) {
            return
        }

        // offline チェック
        if (!view.isOnline()) {
            showOfflineError()
            return
        }

        // The request runs on the io scheduler and results come back on the main thread, so the
        // view is only touched there.
        disposable = onlineApplicationService.fetchReady(input.temporaryReceptionNumber)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { view.showLoading() }
                .doFinally {
                    // Disposing on finish lets the guard above allow the next fetch. Without it,
                    // later fetches would always return early.
                    disposable.dispose()
                    view.hideLoading()
                }
                .subscribe(this::onReady, this::onError)
    }

    // endregion

    companion object {
        private const val SIGNATURE_KEY = "fileForSignature"
        private const val LABEL_ID_NOTIFY_ERROR = 2131231152
    }
}
