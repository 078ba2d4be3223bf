/*
 * Drives the signature-ready screen: on resume it shows the signature bytes restored from a Bundle
 * or, when there are none, fetches them through OnlineApplicationService on the io scheduler and
 * delivers them on the main thread. Every lifecycle, button and error-dialog callback also sends
 * view or click events to one of two ServiceLogger2 sensors: the pass sensor for the ready and
 * pass screens, the grant sensor for the signing steps. The one disposable field is shared by
 * fetchReadyData and onPause, so a pause cancels a running request and a new fetch starts only
 * once it is disposed. Error dialogs are opened with a string tag, and the dialog callbacks branch
 * on that same tag to pick both the event and the follow-up view call.
 */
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
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

/**
 * Holds the signature shown on the ready screen and records the screen tracking for both sensors.
 * The default screens are each sensor's screen.
 */
class SignReadyPresenter(
        private val view: SignView,
        private val onlineApplicationService: OnlineApplicationService,
        private val input: OnlineApplication,
        bundle: Bundle? = null,
        private val passSmartSensor: ServiceLogger2<PassScreen>,
        private val grantSmartSensor: ServiceLogger2<GrantScreen>,
        private val passScreen: PassScreen = passSmartSensor.screen,
        private val grantScreen: GrantScreen = grantSmartSensor.screen
) : SignPresenter2 {

    /**
     * Read from the Bundle given at construction, so after recreation onResume can show the
     * signature without another request; it stays null when there is no bundle or no entry under
     * the key, which makes onResume fetch.
     */
    private var signatureBytes: ByteArray? = bundle?.getByteArray(SIGNATURE_KEY)

    // region disposable

    private var disposable: Disposable = Disposables.disposed()

    // endregion

    // region lifecycle

    override fun onPause() {
        // リクエスト中なら止める
        if (!disposable.isDisposed) {
            // Disposing makes isDisposed true, which is the condition fetchReadyData needs before
            // it will start a new request on the next resume.
            disposable.dispose()

            // LoadingDialogの表示を消す
            view.hideLoading()
        }

        // smart sensor のイベントを止める
        passSmartSensor.pause()
        // Both sensors are paused here; onResume resumes them in the same pass-then-grant order.
        grantSmartSensor.pause()
    }

    /**
     * Each sensor is resumed before its page view is tracked, then the pass view events are
     * logged; these are the first three events of updatePassScreens, without the pass info event.
     */
    override fun onResume() {
        // smart sensorを開始
        passSmartSensor.resume()
        // The page view carries the procedure id and municipality name of the OnlineApplication
        // given at construction, as every trackPage call in this class does.
        passScreen.trackPage(passScreen.pageView(input.procedureId, input.municipalityName))
        grantSmartSensor.resume()
        grantScreen.trackPage(grantScreen.pageView(input.procedureId, input.municipalityName))

        passSmartSensor.logView(passScreen.passEvents().showPassword())
        passSmartSensor.logView(passScreen.passEvents().showPasswordHint())
        passSmartSensor.logView(passScreen.passEvents().showPassCard())

        // データがあれば署名を表示し、なければデータ取得API
        signatureBytes?.let {
            // A restored or already fetched signature is shown directly; only a null
            // signatureBytes leads to a request for the ready file.
            view.showSignature(it)
        } ?: fetchReadyData()
    }

    /**
     * Writes the signature only once it exists, so state saved before a fetch succeeds holds
     * nothing under the key and the restored presenter fetches again.
     */
    override fun saveState(bundle: Bundle) {
        signatureBytes?.let {
            bundle.putByteArray(SIGNATURE_KEY, it)
        }
    }

    // endregion

    // region event

    override fun onBackPressed() {
        // The back button and the home button log the same back event, and neither calls the view.
        passSmartSensor.logClick(passScreen.readyEvents().back())
    }

    override fun onHomeClicked() {
        passSmartSensor.logClick(passScreen.readyEvents().back())
    }

    override fun onCancelClicked() {
        passSmartSensor.logClick(passScreen.readyEvents().cancel())
    }

    override fun updatePassInfo() {
        passSmartSensor.logView(passScreen.passEvents().showPassInfo())
    }

    /**
     * Re-sends the pass view events; callers here run resetPassSensors first, so these events
     * follow a fresh page view.
     */
    override fun updatePassScreens() {
        passSmartSensor.logView(passScreen.passEvents().showPassword())
        passSmartSensor.logView(passScreen.passEvents().showPasswordHint())
        passSmartSensor.logView(passScreen.passEvents().showPassCard())
        passSmartSensor.logView(passScreen.passEvents().showPassInfo())
    }

    override fun trackPassLink() {
        passSmartSensor.logClick(passScreen.readyEvents().passLink())
    }

    /**
     * Pausing, resuming and tracking the page again gives the pass sensor a new page view before
     * the view events that callers send next.
     */
    override fun resetPassSensors() {
        passSmartSensor.pause()
        passSmartSensor.resume()
        passScreen.trackPage(passScreen.pageView(input.procedureId, input.municipalityName))
    }

    override fun trackPassStart() {
        passSmartSensor.logClick(passScreen.readyEvents().passStart())
    }

    override fun trackPassResume() {
        passSmartSensor.logClick(passScreen.readyEvents().passResume())
    }

    override fun trackPassComplete() {
        passSmartSensor.logClick(passScreen.readyEvents().passComplete())
    }

    /**
     * Each grant tracking method first restarts the grant sensor through resetGrantSensors, then
     * logs its step as start, result or input, and done events; here the error code goes into all
     * three.
     */
    override fun trackGrantError(errorCode: String) {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().grantErrorStart(errorCode))
        grantSmartSensor.logClick(grantScreen.signEvents().grantErrorResult(errorCode))
        grantSmartSensor.logClick(grantScreen.signEvents().grantErrorDone(errorCode))
    }

    override fun trackNfcCheck() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().nfcCheckStart())
        grantSmartSensor.logClick(grantScreen.signEvents().nfcCheckResult())
        grantSmartSensor.logClick(grantScreen.signEvents().nfcCheckDone())
    }

    override fun trackCardReading() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().cardReadStart())
        grantSmartSensor.logClick(grantScreen.signEvents().cardReadResult())
        grantSmartSensor.logClick(grantScreen.signEvents().cardReadDone())
    }

    override fun trackPasswordInput() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().passwordStart())
        grantSmartSensor.logClick(grantScreen.signEvents().passwordInput())
        grantSmartSensor.logClick(grantScreen.signEvents().passwordDone())
    }

    override fun trackCardDetails() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().cardDetailsStart())
        grantSmartSensor.logClick(grantScreen.signEvents().cardDetailsInput())
        grantSmartSensor.logClick(grantScreen.signEvents().cardDetailsDone())
    }

    /**
     * Sign completion is the only grant step that logs a single event.
     */
    override fun trackSignComplete() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().signComplete())
    }

    /**
     * The card error sequence is the only one with four events, adding an input event before
     * result and done.
     */
    override fun trackCardError() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().cardErrorStart())
        grantSmartSensor.logClick(grantScreen.signEvents().cardErrorInput())
        grantSmartSensor.logClick(grantScreen.signEvents().cardErrorResult())
        grantSmartSensor.logClick(grantScreen.signEvents().cardErrorDone())
    }

    override fun trackPasswordReset() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().passwordResetStart())
        grantSmartSensor.logClick(grantScreen.signEvents().passwordResetInput())
        grantSmartSensor.logClick(grantScreen.signEvents().passwordResetDone())
    }

    override fun trackNfcSettings() {
        resetGrantSensors()
        grantSmartSensor.logClick(grantScreen.signEvents().nfcSettingsStart())
        grantSmartSensor.logClick(grantScreen.signEvents().nfcSettingsResult())
        grantSmartSensor.logClick(grantScreen.signEvents().nfcSettingsDone())
    }

    /**
     * Handles the main action button of an error dialog: the tag given to showErrorDialog picks
     * the event to log and the screen that follows; a tag not listed does nothing.
     */
    override fun onErrorDialogAction(errorTag: String, option: String?) {
        // ボタン系のイベントはここでトラックする
        when (errorTag) {
            "sign_error_card_connection" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().cardConnectionAction())
                view.showSignErrorDialog()
            }
            "sign_error_with_code" -> {
                // The code event needs a non-empty option; with a null or empty option nothing is
                // logged, but the sign error dialog is still shown.
                option?.takeUnless(String::isNullOrEmpty)?.let {
                    grantSmartSensor.logClick(grantScreen.signErrorEvents().codeAction(it))
                }
                view.showSignErrorDialog()
            }
            "sign_error_unknown" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().unknownAction())
                view.showSignErrorDialog()
            }
            "sign_error_airplane_mode" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().airplaneAction())
                view.showAirplaneModeError()
            }
            "sign_error_no_nfc" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().noNfcAction())
                view.showErrorScreen()
            }
            "sign_error_password_locked" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordLockedAction())
                view.showPasswordLockedError()
            }
            "sign_error_password_locked_just_now" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordLockedNowAction())
                // SIGN_ERROR_PASSWORD_LOCKED_JUST_NOW でも SIGN_ERROR_PASSWORD_LOCKED と同じエラーダイアログを出す
                view.showPasswordLockedError()
            }
            "sign_error_password_do_not_match" -> {
                // A password mismatch returns the user to the pass screens, so the pass sensor is
                // restarted and its view events re-sent instead of opening another dialog.
                grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordMismatchAction())
                resetPassSensors()
                updatePassScreens()
            }
            "sign_error_nfc_permission" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().nfcPermissionAction())
                view.showPermissionError()
            }
            "ready_error_maintenance" -> {
                // The two ready-error tags come from showMaintenanceError and showUnknownError and
                // are logged on the pass sensor, not the grant sensor.
                passSmartSensor.logClick(passScreen.readyEvents().readyMaintenanceError())
                view.showErrorScreen()
            }
            "ready_error_unknown" -> {
                passSmartSensor.logClick(passScreen.readyEvents().readyUnknownError())
                view.showErrorScreen()
            }
        }
    }

    /**
     * Only the card-connection and ready-unknown tags have a retry; any other tag is ignored.
     */
    override fun onErrorDialogRetry(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> {
                grantSmartSensor.logClick(grantScreen.signErrorEvents().cardConnectionRetry())
                resetPassSensors()
                updatePassScreens()
                // The card-connection retry is handed to the view with 1L, while the ready-error
                // retry below requests the data again in this class.
                view.retryAfter(1L)
            }
            "ready_error_unknown" -> {
                passSmartSensor.logClick(passScreen.readyEvents().readyUnknownRetry())
                resetPassSensors()
                updatePassScreens()
                // The retry fetches again. fetchReadyData returns early if a request is still
                // running or the device is offline.
                fetchReadyData()
            }
        }
    }

    /**
     * Close logs the close event for the tag, and for every tag, listed or not, the pass sensor is
     * then restarted and its view events re-sent.
     */
    override fun onErrorDialogClose(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().cardConnectionClose())
            "sign_error_with_code" -> option?.takeUnless(String::isNullOrEmpty)
                    ?.let { grantSmartSensor.logClick(grantScreen.signErrorEvents().codeClose(it)) }
            "sign_error_unknown" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().unknownClose())
            "sign_error_airplane_mode" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().airplaneClose())
            "sign_error_no_nfc" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().noNfcClose())
            "sign_error_password_locked" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordLockedClose())
            "sign_error_password_do_not_match" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordMismatchClose())
            "sign_error_nfc_permission" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().nfcPermissionClose())
            "ready_error_offline" -> {
                // Closing the offline dialog logs the readyOfflineRetry event and leaves the
                // screen through goBack.
                passSmartSensor.logClick(passScreen.readyEvents().readyOfflineRetry())
                view.goBack()
            }
        }

        resetPassSensors()
        updatePassScreens()
    }


    /**
     * Mirrors onErrorDialogClose tag for tag, logging the dismiss variant of each event and ending
     * with the same pass sensor restart.
     */
    override fun onErrorDialogDismiss(errorTag: String, option: String?) {
        when (errorTag) {
            "sign_error_card_connection" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().cardConnectionDismiss())
            "sign_error_with_code" -> option?.takeUnless(String::isNullOrEmpty)
                    ?.let { grantSmartSensor.logClick(grantScreen.signErrorEvents().codeDismiss(it)) }
            "sign_error_unknown" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().unknownDismiss())
            "sign_error_airplane_mode" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().airplaneDismiss())
            "sign_error_no_nfc" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().noNfcDismiss())
            "sign_error_password_locked" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordLockedDismiss())
            "sign_error_password_do_not_match" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().passwordMismatchDismiss())
            "sign_error_nfc_permission" -> grantSmartSensor.logClick(grantScreen.signErrorEvents().nfcPermissionDismiss())
            "ready_error_offline" -> {
                // On dismiss the offline case logs readyOfflineError, not the readyOfflineRetry
                // event used on close.
                passSmartSensor.logClick(passScreen.readyEvents().readyOfflineError())
                view.goBack()
            }
        }

        resetPassSensors()
        updatePassScreens()
    }

    // endregion

    // region private

    fun resetGrantSensors() {
        // Same pause, resume, trackPage order as resetPassSensors, applied to the grant sensor and
        // grant screen.
        grantSmartSensor.pause()
        grantSmartSensor.resume()
        grantScreen.trackPage(grantScreen.pageView(input.procedureId, input.municipalityName))
    }

    private fun onReady(signature: ByteArray) {
        // Stored before display so saveState can keep it and a later onResume shows it without a
        // request.
        signatureBytes = signature
        view.showSignature(signature)
    }

    /**
     * Both status-code exceptions lead to the session error, maintenance gets its own dialog, and
     * any other Throwable falls through to the unknown-error dialog.
     */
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
        // Each ready error dialog restarts the pass sensor first, so its view events follow a
        // fresh page view.
        resetPassSensors()
        passSmartSensor.logView(passScreen.passEvents().showMaintenance())
        // The ready_error_maintenance tag is what onErrorDialogAction matches to log the
        // maintenance event and show the error screen.
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getStringResource(R.string.sign_ready_error_maintenance_title),
                view.getStringResource(R.string.sign_ready_error_maintenance_message),
                view.getStringResource(R.string.sign_ready_error_maintenance_action),
                closable = false
        ), "ready_error_maintenance")
    }

    private fun showOfflineError() {
        resetPassSensors()
        passSmartSensor.logView(passScreen.passEvents().showOffline())
        passSmartSensor.logView(passScreen.passEvents().showOfflineRetry())

        // No button labels are passed; the ready_error_offline tag is handled only in
        // onErrorDialogClose and onErrorDialogDismiss, and both call goBack.
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getStringResource(R.string.sign_ready_error_offline_title),
                view.getStringResource(R.string.sign_ready_error_offline_message)
        ), "ready_error_offline")
    }

    private fun showUnknownError() {
        resetPassSensors()
        passSmartSensor.logView(passScreen.passEvents().showUnknown())
        passSmartSensor.logView(passScreen.passEvents().showUnknownRetry())

        // Passes both a close and a retry label; with the ready_error_unknown tag the action leads
        // to the error screen and the retry to fetchReadyData.
        view.showErrorDialog(ErrorDialogFragment.Arguments(
                LABEL_ID_NOTIFY_ERROR,
                view.getStringResource(R.string.sign_error_unknown_title),
                view.getStringResource(R.string.sign_error_unknown_message),
                view.getStringResource(R.string.sign_error_unknown_close),
                view.getStringResource(R.string.sign_error_unknown_retry),
                closable = false
        ), "ready_error_unknown")
    }

    // endregion

    // region ready

    fun fetchReadyData() {
        // A disposable that is not yet disposed means a request is running, so a second call
        // returns without starting another.
        if (!disposable.isDisposed) {
            return
        }

        // offline チェック
        if (!view.isOnline()) {
            // Offline stops here with the offline dialog; disposable stays disposed, so a later
            // call can try again.
            showOfflineError()
            return
        }

        // Assigning the subscription to disposable is what marks the request as running for the
        // check above and for onPause.
        disposable = onlineApplicationService.getReadyFile(input.temporaryReceptionNumber)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe { view.showLoading() }
                .doFinally {
                    // Disposing in doFinally sets isDisposed back to true after success or error,
                    // so the next fetchReadyData call is allowed; RxJava also runs doFinally when
                    // the subscription is disposed, as onPause does.
                    disposable.dispose()
                    view.hideLoading()
                }
                .subscribe(this::onReady, this::onError)
    }

    // endregion

    companion object {
        /**
         * Bundle key shared by the constructor restore and saveState.
         */
        private const val SIGNATURE_KEY = "fileForSignature"
        /**
         * Passed as the first argument of every ErrorDialogFragment.Arguments built in this class.
         */
        private const val LABEL_ID_NOTIFY_ERROR = 2131231152
    }
}
