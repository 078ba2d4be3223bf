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
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreen
import dialog.AlertDialogBuilder
import screen.ScreenProvider
import servicelog.ServiceLogger2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class FollowListActivity
    : BaseActivity(),
        ScreenProvider<FollowScreen>,
        AbstractDialogFragment.DialogResultListener {

    // Built on first access, which is the attach in onCreate, so the factory runs once per
    // activity instance.
    private val presenter by lazy(::createPresenter)
    private var loginUserId: String? = null

    // Finish when logged out or when the logged-in account differs from the one at creation
    private fun shouldFinish(): Boolean {
        val authService = DomainRegistry.getInstance().loginService()
        return !authService.isLoggedIn || loginUserId != authService.account().userId
    }

    private fun showErrorDialog(text: String?, details: String?) {
        // No dialog once the activity is finishing, such as after shouldFinish triggered finish().
        if (isFinishing) return

        AlertDialogBuilder(this)
            .message(details)
            .positiveButton(R.string.common_button_ok)
            .apply { if (text != null) title(text) }
            .show(AlertDialogFragment::class.java)
    }

    val presenterFactory: LifetoolContract = FollowListViewModelFactory()

    private fun createPresenter(): ServiceLogger2<FollowScreen> = presenterFactory.create()

    override val screen: FollowScreen
        get() = presenter.screen() as FollowScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter.attach(this)
        // Snapshot of the account at creation; shouldFinish compares against it on every resume.
        loginUserId = DomainRegistry.getInstance().loginService().account().userId

        setContent {
            AppSurface {
                FollowListContent(activity = this).renderContent()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        presenter.detach()
    }

    override fun onResume() {
        super.onResume()

        // Checked before start, the page view and load, so nothing is logged or loaded for a
        // logged-out or switched account.
        if (shouldFinish()) {
            finish()
            return
        }

        presenter.start()

        // send page view
        DomainRegistry.getInstance().eventLogSink().log(UserActionLogBuilder(DomainRegistry.getInstance()).page("follow-list").build())

        presenter.load(screen.loadEvent().build())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Recorded before super, which may finish the activity.
        presenter.record(screen.navigationEvent().build())
        return super.onSupportNavigateUp()
    }

    // OK is the only button, so dialog results and cancels need no action.
    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) = Unit

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    companion object {

        fun start(activity: Activity) {
            val authService = DomainRegistry.getInstance().loginService()
            // When logged out this returns silently and the screen is never opened.
            if (!authService.isLoggedIn) {
                return
            }

            activity.startActivity(Intent(activity, FollowListActivity::class.java))
            activity.overridePendingTransition(R.anim.screen_in, R.anim.wait)
        }

        fun presenterOf(activity: FollowListActivity): ServiceLogger2<FollowScreen> = activity.presenter

        fun showDialog(activity: FollowListActivity, text: String?, details: String?) = activity.showErrorDialog(text, details)
    }
}
