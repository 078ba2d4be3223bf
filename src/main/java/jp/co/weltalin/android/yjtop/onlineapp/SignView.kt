/*
 * Declares the ID card signing screen: SignView is what SignPresenter2 calls on the screen,
 * SignPresenter2 is what the screen, its dialogs and SignFragment call back with, and
 * SignController supplies loggers, the presenter and the form fragment. DefaultSignController
 * makes one logger each for SignScreen, PassScreen and GrantScreen per instance. The GrantScreen
 * logger is both returned by getLogModule and given to the presenter, the PassScreen one goes only
 * to the presenter, and the SignScreen one is only returned by getScreenModule.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.GrantScreen
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.PassScreen
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.SignScreen

/** The signing screen as its presenter ([SignReadyPresenter]) drives it. */
interface SignView {
    fun isOnline(): Boolean
    fun showLoading()
    fun hideLoading()
    fun showSignature(fileForSignature: ByteArray)
    fun showErrorDialog(arguments: ErrorDialogFragment.Arguments, errorTag: String)
    fun getStringResource(id: Int): String
    fun showSessionError()
    fun showSignErrorDialog()
    fun showAirplaneModeError()
    fun showPermissionError()
    fun showPasswordLockedError()
    fun showErrorScreen()
    /**
     * retryAfter takes a delay in seconds.
     */
    fun retryAfter(seconds: Long)
    fun onFaqGroupSelected(code: Long)
    fun goBack()
}

/** The signing screen's presenter: the file to sign, the screen's logs and its error dialogs' buttons. */
interface SignPresenter2 {
    fun onResume()
    fun onPause()
    fun saveState(bundle: Bundle)
    fun onBackPressed()
    fun onHomeClicked()
    fun onCancelClicked()
    fun updatePassInfo()
    fun updatePassScreens()
    fun resetPassSensors()
    fun trackPassLink()
    fun trackPassStart()
    fun trackPassResume()
    fun trackPassComplete()
    fun trackGrantError(errorCode: String)
    fun trackNfcCheck()
    fun trackCardReading()
    fun trackPasswordInput()
    fun trackCardDetails()
    fun trackSignComplete()
    fun trackCardError()
    fun trackPasswordReset()
    fun trackNfcSettings()
    /**
     * Each dialog outcome arrives with the error tag and an option string that may be null.
     */
    fun onErrorDialogAction(errorTag: String, option: String?)
    fun onErrorDialogRetry(errorTag: String, option: String?)
    fun onErrorDialogClose(errorTag: String, option: String?)
    fun onErrorDialogDismiss(errorTag: String, option: String?)
}

/** What the signing screen is made with; tests hand in their own. */
interface SignController {
    fun getScreenModule(): ServiceLogger2<SignScreen>
    fun getLogModule(): ServiceLogger2<GrantScreen>
    fun createPresenter(view: SignView, input: OnlineApplication, states: Bundle?): SignPresenter2
    fun findSignFragment(activity: FragmentActivity): SignFragment?
}

class DefaultSignController : SignController {
    private val screenModule = ServiceLoggerImpl(SignScreen())
    private val passLogger = ServiceLoggerImpl(PassScreen())
    private val grantLogger = ServiceLoggerImpl(GrantScreen())

    /**
     * Both getters return the loggers made with this controller, the same object on every call.
     */
    override fun getScreenModule(): ServiceLogger2<SignScreen> = screenModule

    override fun getLogModule(): ServiceLogger2<GrantScreen> = grantLogger

    /**
     * Each presenter gets a new OnlineApplicationService; states, possibly null, is the Bundle to
     * restore from.
     */
    override fun createPresenter(view: SignView, input: OnlineApplication, states: Bundle?): SignPresenter2 =
        SignReadyPresenter(view, OnlineApplicationService(), input, states, passLogger, grantLogger)

    /**
     * Looks up the fragment in the sign container of the activity's fragment manager; null when
     * nothing is there or it is not a SignFragment.
     */
    override fun findSignFragment(activity: FragmentActivity): SignFragment? =
        activity.supportFragmentManager.findFragmentById(R.id.tasks_online_application_sign) as? SignFragment
}
