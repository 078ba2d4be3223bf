/*
 * Drives the confirmation screen of an online application: it submits the signed application,
 * waits for the service to report it as submitted, maps failures to view error screens, and sends
 * analytics for page views, item views and taps. submit builds one Rx chain held in
 * submitSubscription, and that field's disposed state is the "nothing in flight" flag for the
 * whole class. onPause cancels a running chain and sets retrySubmitOnResume, which saveState
 * persists and onResume turns into submit(true). A retry first asks the service whether the
 * application is already submitted, so postSign is skipped for a submission that already reached
 * it.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.os.Bundle
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.OnlineAppConfirmScreen
import jp.co.weltalin.android.yjtop.AppSchedulers

class ConfirmPresenter(
        private val view: ConfirmView,
        private val onlineApplicationService: OnlineApplicationService,
        private val input: OnlineApplication,
        private val serviceLogger: ServiceLogger2<OnlineAppConfirmScreen>,
        states: Bundle?
) : ConfirmContract {

    companion object {
        private const val KEY_RETRY_SUBMIT_ON_RESUME = "retrySubmitOnResume"
    }

    /**
     * Wraps only failures raised by postSign, so onSubmitError can tell a failed post apart from a
     * failure in the isSubmitted check or in waitForSubmitted.
     */
    class SubmitException(val submitError: Throwable) : RuntimeException()

    /**
     * Restored from the saved Bundle so a submit cancelled by onPause is retried after recreation;
     * a null Bundle or a missing key gives false.
     */
    private var retrySubmitOnResume = states?.getBoolean(KEY_RETRY_SUBMIT_ON_RESUME, false) ?: false

    /**
     * Starts already disposed so the first submit call passes its in-flight guard; while a chain
     * runs this stays undisposed and further submit calls return early.
     */
    private var submitSubscription: Disposable = Disposables.disposed()

    /**
     * On retry the answer comes from the service and is inverted: isSubmitted emitting true yields
     * false, so the post is skipped. A first attempt always posts.
     */
    private fun isSubmissionNeeded(temporaryReferenceNumber: String, forRetry: Boolean): Single<Boolean> {
        return if (forRetry) {
            onlineApplicationService.isSubmitted(temporaryReferenceNumber).map { !it }
        } else {
            Single.just(true)
        }
    }

    private fun onSubmitError(throwable: Throwable) {
        // True when the throwable was not wrapped, meaning it came from the isSubmitted check or
        // waitForSubmitted rather than from postSign; only the maintenance and unknown branches
        // receive it.
        val isSubmitError = throwable !is SubmitException
        val error = (throwable as? SubmitException)?.submitError ?: throwable

        // Branch order matters: the "888" case must precede the general ErrorStatusCodeException
        // case, which would otherwise match it too. Example: postSign failing with
        // MaintenanceException arrives wrapped, so the flag is false and
        // showMaintenanceError(false) is called.
        when {
            error is OnlineApplicationService.ErrorStatusCodeException &&
                    error.statusCode == "888" -> view.showTimeoutError()
            error is OnlineApplicationService.ErrorStatusCodeException -> view.showStatusError(error.statusCode, error.errors )
            error is OnlineApplicationService.IllegalStatusCodeException -> view.showStatusError(error.statusCode, null)
            error is OnlineApplicationService.MaintenanceException -> view.showMaintenanceError(isSubmitError)
            else -> view.showUnknownError(isSubmitError)
        }
    }

    /**
     * When submission is needed, postSign's errors are rewrapped as SubmitException; when it is
     * not, the Completable finishes at once and the caller goes straight on to waiting for the
     * submitted state.
     */
    private fun submitIfNeeded(temporaryReferenceNumber: String, signature: String, certificate: String, forRetry: Boolean): Completable {
        return isSubmissionNeeded(temporaryReferenceNumber, forRetry)
                .flatMapCompletable {
                    if (it) {
                        onlineApplicationService
                                .postSign(input.temporaryReceptionNumber, signature, certificate)
                                .onErrorResumeNext {
                                    Completable.error(SubmitException(it))
                                }
                    } else {
                        Completable.complete()
                    }
                }
    }

    /**
     * Pauses and resumes the logger before sending the page view, the same sequence that onPause
     * followed by onResume produces.
     */
    fun trackPageView() {
        serviceLogger.pause()
        serviceLogger.resume()
        serviceLogger.screen.trackPage(serviceLogger.screen.pageView(this.input.procedureId, this.input.municipalityName))
    }

    fun trackScreenItems() {
        serviceLogger.logView(serviceLogger.screen.items.help())
        serviceLogger.logView(serviceLogger.screen.items.back())
        serviceLogger.logView(serviceLogger.screen.items.terms())
        serviceLogger.logView(serviceLogger.screen.items.submit())
    }

    override fun trackSubmitClick() {
        ServiceLogger2.send(serviceLogger.screen.events.submit())
    }
    override fun trackBackClick() {
        ServiceLogger2.send(serviceLogger.screen.events.back())
    }
    fun trackUnknownSubmitEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.unknownSubmit())
    }
    fun trackUnknownSubmitRetryEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.unknownSubmitRetry())
    }
    fun trackMaintenanceSubmitEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.maintenanceSubmit())
    }
    fun trackRetryableSubmitEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.retryableSubmit())
    }
    fun trackRetryableEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.retryable())
    }
    fun trackUnknownCompletionEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.unknownCompletion())
    }
    fun trackUnknownCompletionRetryEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.unknownCompletionRetry())
    }
    fun trackMaintenanceCompletionEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.maintenanceCompletion())
    }
    override fun trackTermsClick() {
        ServiceLogger2.send(serviceLogger.screen.events.terms())
    }
    override fun trackHelpClick() {
        ServiceLogger2.send(serviceLogger.screen.events.help())
    }
    /**
     * Each error-view tracker re-sends the page view first, then logs the items shown on that
     * error screen.
     */
    override fun trackUnknownSubmitErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.unknownSubmitRetry())
        serviceLogger.logView(serviceLogger.screen.items.unknownSubmit())
    }
    fun trackOfflineSubmitEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.offlineSubmit())
    }
    fun trackOfflineEvent() {
        ServiceLogger2.send(serviceLogger.screen.events.offline())
    }
    override fun trackRetryableErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.retryable())
        serviceLogger.logView(serviceLogger.screen.items.retryableSubmit())
    }
    override fun trackMaintenanceCompletionErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.maintenanceCompletion())
    }
    override fun trackUnknownCompletionErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.unknownCompletionRetry())
        serviceLogger.logView(serviceLogger.screen.items.unknownCompletion())
    }
    override fun trackMaintenanceSubmitErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.maintenanceSubmit())
    }
    override fun trackOfflineErrorView() {
        trackPageView()
        serviceLogger.logView(serviceLogger.screen.items.offline())
        serviceLogger.logView(serviceLogger.screen.items.offlineSubmit())
    }

    /**
     * Only the two listed tags are handled; any other tag does nothing. Both branches log the tap,
     * then re-send the page view and the confirm-screen items.
     */
    override fun handleRetryableTag(errorTag: String, errorCode: String?) {
        when (errorTag) {
            "error_retryable" -> {
                trackRetryableEvent()
                trackPageView()
                trackScreenItems()
            }
            "error_offline" -> {
                trackOfflineEvent()
                trackPageView()
                trackScreenItems()
            }
        }
    }
    override fun handleRetryableSubmitTag(errorTag: String, errorCode: String?) {
        when (errorTag) {
            "error_retryable" -> {
                trackRetryableSubmitEvent()
                trackPageView()
                trackScreenItems()
            }
            "error_offline" -> {
                trackOfflineSubmitEvent()
                trackPageView()
                trackScreenItems()
            }
        }
    }
    /**
     * The unknown-error tags retry with forRetry set, so the service is asked whether the
     * application was already submitted before posting again. The maintenance tags only show the
     * maintenance screen.
     */
    override fun handleMaintenanceTag(errorTag: String, errorCode: String?) {
        when (errorTag) {
            "error_unknown_submit" -> {
                trackUnknownSubmitRetryEvent()
                // 再試行
                submit(true)
                trackPageView()
                trackScreenItems()
            }
            "error_unknown_completion" -> {
                trackUnknownCompletionRetryEvent()
                // 再試行
                submit(true)
                trackPageView()
                trackScreenItems()
            }
            "error_maintenance_submit" -> {
                trackMaintenanceSubmitEvent()
                view.showMaintenance()
            }
            "error_maintenance_completion" -> {
                trackMaintenanceCompletionEvent()
                view.showMaintenance()
            }
        }
    }
    /**
     * Unlike handleMaintenanceTag, the unknown tags here do not retry; they log the tap and show
     * the maintenance screen.
     */
    override fun handleUnknownTag(errorTag: String, errorCode: String?) {
        when (errorTag) {
            "error_unknown_submit" -> {
                trackUnknownSubmitEvent()
                view.showMaintenance()
            }
            "error_unknown_completion" -> {
                trackUnknownCompletionEvent()
                view.showMaintenance()
            }
        }
    }

    override fun saveState(bundle: Bundle) {
        bundle.putBoolean(KEY_RETRY_SUBMIT_ON_RESUME, retrySubmitOnResume)
    }

    /**
     * forRetry controls only whether isSubmitted is consulted before posting.
     */
    override fun submit(forRetry: Boolean) {
        // An undisposed subscription means a submit is still running, so a second tap or retry is
        // ignored instead of starting a parallel post.
        if (!submitSubscription.isDisposed) {
            return
        }

        if (!view.isNetworkAvailable()) {
            view.showOfflineError()
            return
        }

        // If either value cannot be encoded, submit returns silently, with no progress shown and
        // no error reported.
        val signature = input.encodeSignature() ?: return
        val certificate = input.encodeCertificate() ?: return

        // The post, or its skip, must complete before waitForSubmitted runs. Work happens on the
        // io scheduler, while view callbacks and the progress indicator run on the ui scheduler.
        submitSubscription = submitIfNeeded(input.temporaryReceptionNumber, signature, certificate, forRetry)
                .andThen(onlineApplicationService.waitForSubmitted(input.temporaryReceptionNumber))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .doOnSubscribe { view.showProgress() }
                .doFinally {
                    // Disposing here marks the chain as finished, so the next submit call passes
                    // the in-flight guard.
                    submitSubscription.dispose()
                    // Runs when the submit ends and also when onPause disposes the chain, so the
                    // progress indicator never outlives the subscription.
                    view.hideProgress()
                }
                .subscribe(view::onSubmitCompleted, ::onSubmitError)
    }

    /**
     * Only an in-flight submit is cancelled and flagged for retry; if nothing is running, the flag
     * keeps its value.
     */
    override fun onPause() {
        serviceLogger.pause()
        if (!submitSubscription.isDisposed) {
            retrySubmitOnResume = true

            submitSubscription.dispose()
            view.hideProgress()
        }
    }

    /**
     * Repeats the page view and item logging of trackPageView and trackScreenItems, but without
     * the extra logger pause. The flag is cleared before submit(true) runs, so resuming again
     * cannot start a second retry.
     */
    override fun onResume() {
        serviceLogger.resume()
        serviceLogger.screen.trackPage(serviceLogger.screen.pageView(this.input.procedureId, this.input.municipalityName))
        serviceLogger.logView(serviceLogger.screen.items.help())
        serviceLogger.logView(serviceLogger.screen.items.back())
        serviceLogger.logView(serviceLogger.screen.items.terms())
        serviceLogger.logView(serviceLogger.screen.items.submit())
        if (retrySubmitOnResume) {
            retrySubmitOnResume = false

            submit(true)
        }
    }
}
