/*
 * Hosts the follow-list screen. onCreate binds the screen logger supplied by
 * DefaultFollowListModule, records the current login ID, and hands drawing to FollowListContent
 * inside an AppSurface. On every resume the screen closes itself if the user has logged out or
 * switched accounts since it was created. Otherwise it resumes the logger and sends page-view
 * logs. The companion exposes the private logger and error dialog so FollowListContent can reach
 * them.
 */
package jp.co.weltalin.android.yjtop.follow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.BaseActivity
import jp.co.weltalin.android.yjtop.common.dialog.AbstractDialogFragment
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogFragment
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowListActivity
    : BaseActivity(),
        ScreenProvider<FollowScreenLogger>,
        AbstractDialogFragment.DialogResultListener {

    // Lazy because createPresenter reads presenterFactory, which is declared further down.
    // Property initializers run in declaration order, so the factory would not exist yet at this
    // point; lazy defers the call to first use in onCreate.
    private val presenter by lazy(::createPresenter)
    // Null until onCreate sets it. shouldFinish compares against this value to detect an account
    // change.
    private var loginUserId: String? = null

    // Finish when logged out or when the logged-in account differs from the one at creation
    private fun shouldFinish(): Boolean {
        val authService = DomainRegistry.getInstance().loginService
        return !authService.isLoggedIn || loginUserId != authService.getYid2()
    }

    private fun showErrorDialog(text: String?, details: String?) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing) return

        AlertDialogBuilder(this)
            .message(details.orEmpty())
            .positiveButton(R.string.common_button_ok)
            .apply { if (text != null) title(text) }
            .show(AlertDialogFragment::class.java)
    }

    val presenterFactory: FollowListModule = DefaultFollowListModule()

    private fun createPresenter(): ServiceLogger2<FollowScreenLogger> = presenterFactory.screenLogger

    override fun getScreen(): FollowScreenLogger = presenter.screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // First access here triggers the lazy logger creation.
        presenter.bind(this)
        loginUserId = DomainRegistry.getInstance().loginService.getYid2()

        setContent {
            AppSurface {
                FollowListContent(activity = this).renderContent()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        presenter.pause()
    }

    override fun onResume() {
        super.onResume()

        // Example: the screen is created as user A and resumed after switching to B. getYid2
        // differs, so the screen finishes without resuming the logger or sending logs.
        if (shouldFinish()) {
            finish()
            return
        }

        presenter.resume()

        // send page view
        DomainRegistry.getInstance().getUserActionLogger().send(UserActionLogBuilder(DomainRegistry.getInstance()).setScreenName("follow-list").build())

        presenter.logView(getScreen().loadEvent().build())
    }

    override fun onSupportNavigateUp(): Boolean {
        // The click is logged before super performs the actual up navigation.
        presenter.logClick(getScreen().navigationEvent().build())
        return super.onSupportNavigateUp()
    }

    // Dialog results and cancellations are ignored. The only dialog shown offers just an OK
    // button.
    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) = Unit

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    companion object {

        fun start(activity: Activity) {
            val authService = DomainRegistry.getInstance().loginService
            // When logged out, nothing is started and the caller is not told.
            if (!authService.isLoggedIn) {
                return
            }

            activity.startActivity(Intent(activity, FollowListActivity::class.java))
            // Must follow startActivity so the enter animation applies to this transition.
            activity.overridePendingTransition(R.anim.screen_in, R.anim.wait)
        }

        /**
         * Gives FollowListContent access to the private lazy logger.
         */
        fun presenterOf(activity: FollowListActivity): ServiceLogger2<FollowScreenLogger> = activity.presenter

        fun showDialog(activity: FollowListActivity, text: String?, details: String?) = activity.showErrorDialog(text, details)
    }
}
