package jp.co.weltalin.android.yjtop.onlineapp

import jp.co.weltalin.android.yjtop.domain.model.OnlineApplication
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.CompleteScreen
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.Tracking

/** The completion screen as its presenter drives it. */
interface CompleteView {
    fun openUrl(url: String)
}

/** What the completion screen is made with; tests hand in their own. */
interface CompleteComponent {
    fun module(): ServiceLogger2<CompleteScreen>
    fun createPresenter(view: CompleteView, input: OnlineApplication): CompletePresenter
}

class DefaultCompleteComponent : CompleteComponent {
    private val logger = ServiceLoggerImpl(CompleteScreen())

    override fun module(): ServiceLogger2<CompleteScreen> = logger

    override fun createPresenter(view: CompleteView, input: OnlineApplication) = CompletePresenter(view, input, logger)
}

/**
 * The completion's logs (its page view with the procedure, its buttons and message links) and its
 * message links, which open their pages.
 */
class CompletePresenter(
    private val view: CompleteView,
    private val input: OnlineApplication,
    private val serviceLogger: ServiceLogger2<CompleteScreen>
) {
    fun onResume(resultUrl: String, warningUrl: String) {
        serviceLogger.resume()
        with(serviceLogger.screen) {
            trackPage(pageView(input.procedureId, input.municipalityName))
            listOf(close(), openUrl(), message(resultUrl), message(warningUrl)).forEach(serviceLogger::logView)
        }
    }

    fun onPause() = serviceLogger.pause()

    fun onCloseButtonClick() = serviceLogger.logClick(serviceLogger.screen.close())

    fun onOpenUrlButtonClick() = serviceLogger.logClick(serviceLogger.screen.openUrl())

    fun onBackPressed() = ServiceLogger2.send(Tracking.backPressed())

    fun onLinkClick(tag: String, url: String) {
        serviceLogger.logClick(serviceLogger.screen.message(tag))
        view.openUrl(url)
    }
}
