/*
 * Shows the tab-edit screen's logged-out state: a picture and a login button that starts login and
 * tells the host when it succeeds. onCreate fetches the login and bucket services. onAttach gets
 * the logger and keeps the host as listener when it implements LoginStateListener. onCreateView
 * wires the button, and onActivityResult calls the listener once login has really succeeded. The
 * picture is picked in onViewCreated from a bucket check, and a view and a button click are logged
 * through the module logger.
 */
package jp.co.weltalin.android.yjtop.tabedit.fragment

import jp.co.weltalin.android.yjtop.tabedit.DefaultTabEditDependencies
import jp.co.weltalin.android.yjtop.tabedit.TabEditDependencies
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.RenameBuzzTabBucket
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreenModule
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

/**
 * 非ログイン状態のときに表示される Fragment
 */
class TabEditNoLoginFragment : Fragment() {

    companion object Factory {
        fun newInstance(): TabEditNoLoginFragment {
            return TabEditNoLoginFragment()
        }
    }

    /**
     * Set in onCreate, which runs before onCreateView wires the button that uses it.
     */
    private lateinit var loginService: LoginService

    private lateinit var loginButton: View

    /**
     * Stays null when the host does not implement LoginStateListener. It is cleared in onDestroy
     * so this retained fragment holds no old host.
     */
    private var listener: LoginStateListener? = null

    private lateinit var bucketService: BucketService

    /**
     * Assigned in onAttach, which runs before onResume and before any click, so the logging calls
     * never see it unset.
     */
    private lateinit var serviceLoggerModule: ServiceLogger<TabEditScreenModule>

    private var dependencies: TabEditDependencies = DefaultTabEditDependencies()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across host recreation, so the services fetched below stay
        // set while onAttach runs again for each new host.
        retainInstance = true
        loginService = dependencies.loginService()
        bucketService = dependencies.bucketService()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        serviceLoggerModule = dependencies.serviceLoggerModule()

        (context as? ScreenProvider<*>)?.let { screenProvider ->
            serviceLoggerModule.setParentScreen(screenProvider.getScreen())
        }

        // The host is not required to implement the interface; without it, login still works but
        // nobody is notified.
        if (context is LoginStateListener) {
            this.listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageView: ImageView = view.findViewById(R.id.edit_no_login_image)
        // An active NEGATIVE bucket picks the ls picture; any other state picks xl.
        val id = if (bucketService.isActive(RenameBuzzTabBucket.NEGATIVE)) {
            R.drawable.tab_edit_login_ls
        } else {
            R.drawable.tab_edit_login_xl
        }
        imageView.setImageResource(id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tab_edit_nologin, container, false)
        loginButton = view.findViewById(R.id.tab_edit_login_button)

        setupLoginButton()

        return view
    }

    private fun setupLoginButton() {
        loginButton.setOnClickListener {
            // ログインボタン
            serviceLoggerModule.logClick(serviceLoggerModule.getModule().viewLogs.viewLogin())
            // Request code 1 must match the code checked in onActivityResult.
            loginService.startLoginFromFragment(this, 1, null)
        }
    }

    override fun onResume() {
        super.onResume()
        serviceLoggerModule.logView(serviceLoggerModule.getModule().beaconLogs.sendLogin())
    }

    override fun onDestroy() {
        super.onDestroy()
        this.listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on the result of this fragment's own request (code 1). The listener is called
        // only if the user is logged in afterwards, so a cancelled login does nothing.
        if (loginService.handleActivityResult(requestCode, 1)) {
            if (loginService.isLoggedIn) {
                listener?.onLoggedIn()
            }
        }
    }

    /**
     * Implemented by the host activity to learn that a login started from this fragment succeeded.
     */
    interface LoginStateListener {
        fun onLoggedIn()
    }
}
