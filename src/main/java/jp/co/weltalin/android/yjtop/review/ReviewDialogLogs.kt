/*
 * Makes the service-log entries of the review dialogs. Each module carries a section name and
 * builds, under that section, a view log with link "dialog" and click logs "positive", "negative"
 * and "later". Each entry takes the module's space id and page params at the moment it is created.
 * The three subclasses fix the section, and each provider returns a new logger around a new module
 * on every `createLogger` call.
 */
package jp.co.weltalin.android.yjtop.review

import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.ScreenModule

/** The logs of one review dialog (section [sec]): its view, and its three buttons. */
open class ReviewDialogModule(private val sec: String) : ScreenModule() {

    /**
     * Inner class, so each log reads `getSpaceId()` and `getPageParams()` of its enclosing module
     * when it is created.
     */
    inner class ViewLinks {
        fun dialog(): ViewLog = ViewLog.create(getSpaceId(), getPageParams(), LinkLog.create(sec, "dialog"))
    }

    inner class ClickLinks {
        private fun click(slk: String) = ClickLog.create(getSpaceId(), getPageParams(), LinkLog.create(sec, slk))
        fun positive() = click("positive")
        fun negative() = click("negative")
        fun later() = click("later")
    }

    /**
     * One holder per module; `viewLinks()` and `clickLinks()` return the same instance on every
     * call.
     */
    private val viewLinks = ViewLinks()
    private val clickLinks = ClickLinks()

    fun viewLinks() = viewLinks

    fun clickLinks() = clickLinks
}

class IntroductionModule : ReviewDialogModule("review_intro")
class PositiveModule : ReviewDialogModule("review_positive")
class NegativeModule : ReviewDialogModule("review_negative")

interface IntroductionLoggerFactory {
    fun createLogger(): ServiceLogger<IntroductionModule>
}

interface PositiveLoggerFactory {
    fun createLogger(): ServiceLogger<PositiveModule>
}

interface NegativeLoggerFactory {
    fun createLogger(): ServiceLogger<NegativeModule>
}

/**
 * Every call makes a fresh module and logger; the providers keep no state.
 */
class IntroductionModuleProvider : IntroductionLoggerFactory {
    override fun createLogger() = ServiceLogger(IntroductionModule())
}

class PositiveModuleProvider : PositiveLoggerFactory {
    override fun createLogger() = ServiceLogger(PositiveModule())
}

class NegativeModuleProvider : NegativeLoggerFactory {
    override fun createLogger() = ServiceLogger(NegativeModule())
}
