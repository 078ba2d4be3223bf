package jp.co.weltalin.android.yjtop.toollist.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

/** The tool settings while logged out: why to log in, and the login button; a finished login tells the host. */
class ToolSettingNoLoginFragment : Fragment(R.layout.tool_setting_nologin) {

    private var dependencies: ToolSettingDependencies = DefaultToolSettingDependencies()

    private val presenter by lazy { dependencies.createServiceLogger() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? ScreenProvider<*>)?.let { presenter.setParentScreen(it.getScreen()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tool_setting_login_button).setOnClickListener {
            presenter.logClick(presenter.getModule().beaconEvents.login())
            dependencies.loginService().startLoginFromFragment(this, 1, null)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.logView(presenter.getModule().itemLogEvents.login())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val loginService = dependencies.loginService()
        // Only a finished login (code 1, from the button) swaps the page; a cancelled one leaves it.
        if (loginService.handleActivityResult(requestCode, 1) && loginService.isLoggedIn) {
            (activity as? ToolSettingListener)?.onLoggedIn()
        }
    }

    interface ToolSettingListener {
        fun onLoggedIn()
    }
}
