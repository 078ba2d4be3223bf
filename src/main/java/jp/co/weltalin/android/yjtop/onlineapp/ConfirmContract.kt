/*
 * Declares the confirmation step of an online application: ConfirmView is what the presenter calls
 * on the screen, ConfirmContract is what the screen calls on the presenter, and ConfirmScreen
 * builds the presenter and the logger they log through. DefaultConfirmScreen makes one logger per
 * instance and hands that same logger to every presenter it creates, so module() and the presenter
 * log through one object.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.os.Bundle
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationReference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.OnlineAppConfirmScreen

/** The confirmation screen as its presenter drives it. */
interface ConfirmView {
    fun showProcedureInfo()
    fun openProcedureInfo()
    fun isNetworkAvailable(): Boolean
    fun showProgress()
    fun hideProgress()
    fun onSubmitCompleted()
    fun showOfflineError()
    fun showTimeoutError()
    fun showMaintenanceError(submitted: Boolean)
    fun showUnknownError(submitted: Boolean)
    /**
     * errors is nullable, so a status error can arrive with a code and no error list.
     */
    fun showStatusError(statusCode: String, errors: List<OnlineApplicationReference.Error>?)
    fun showMaintenance()
    fun goBack()
}

/** The confirmation's presenter: the submit, the screen's logs and its error dialogs' buttons. */
interface ConfirmContract {
    fun onResume()
    fun onPause()
    fun saveState(bundle: Bundle)
    /**
     * forRetry defaults to false, so a plain call is a first submit.
     */
    fun submit(forRetry: Boolean = false)
    fun trackSubmitClick()
    fun trackBackClick()
    fun trackTermsClick()
    fun trackHelpClick()
    fun trackOfflineErrorView()
    fun trackRetryableErrorView()
    fun trackMaintenanceSubmitErrorView()
    fun trackMaintenanceCompletionErrorView()
    fun trackUnknownSubmitErrorView()
    fun trackUnknownCompletionErrorView()
    /**
     * Each handle method takes the tag of an error dialog and an error code that may be null.
     */
    fun handleRetryableTag(errorTag: String, errorCode: String?)
    fun handleRetryableSubmitTag(errorTag: String, errorCode: String?)
    fun handleMaintenanceTag(errorTag: String, errorCode: String?)
    fun handleUnknownTag(errorTag: String, errorCode: String?)
}

/** What the confirmation screen is made with; tests hand in their own. */
interface ConfirmScreen {
    fun module(): ServiceLogger2<OnlineAppConfirmScreen>
    fun createPresenter(view: ConfirmView, input: OnlineApplication, states: Bundle?): ConfirmContract
}

class DefaultConfirmScreen : ConfirmScreen {
    private val logger = ServiceLoggerImpl(OnlineAppConfirmScreen())

    override fun module(): ServiceLogger2<OnlineAppConfirmScreen> = logger

    /**
     * Each presenter gets a new OnlineApplicationService but shares this instance's logger; states
     * is the Bundle to restore from and may be null.
     */
    override fun createPresenter(view: ConfirmView, input: OnlineApplication, states: Bundle?): ConfirmContract =
        ConfirmPresenter(view, OnlineApplicationService(), input, logger, states)
}
