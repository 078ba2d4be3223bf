/*
 * Lets a MinpFragment get its main-thread handler, per-mini-program preference, view factory,
 * presenter and login repository from one object. Tests can pass their own implementation in place
 * of the default.
 */
package jp.co.weltalin.android.minp.bridge.webview

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.minp.bridge.view.ComponentViewFactory
import jp.co.weltalin.android.minp.preference.MinpPreference
import jp.co.weltalin.android.minp.repository.LoginRepository
import jp.co.weltalin.yconnect.YJLoginManager

/**
 * Makes what a [MinpFragment] works with; tests may hand in another.
 */
interface BridgeFactory {
    fun createMainThreadHandler(): Handler
    fun createPreference(context: Context, miniProgramId: String): MinpPreference
    fun createViewFactory(fragment: Fragment, presenter: BridgePresenter, preference: MinpPreference): ComponentViewFactory
    fun createPresenter(view: BridgeView): BridgePresenter
    fun createLoginRepository(context: Context, loginManager: YJLoginManager): LoginRepository
}

class DefaultBridgeFactory : BridgeFactory {
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    override fun createMainThreadHandler() = Handler(Looper.getMainLooper())

    override fun createPreference(context: Context, miniProgramId: String) = MinpPreference(context, miniProgramId)

    /**
     * requireContext throws if the fragment is not attached, and viewLifecycleOwner throws before
     * the fragment's view exists, so this must be called once the view is created.
     */
    override fun createViewFactory(fragment: Fragment, presenter: BridgePresenter, preference: MinpPreference) =
        ComponentViewFactory(fragment.requireContext(), presenter, preference, fragment.viewLifecycleOwner)

    /**
     * Each call builds a new presenter for the given view.
     */
    override fun createPresenter(view: BridgeView) = BridgePresenter(view)

    override fun createLoginRepository(context: Context, loginManager: YJLoginManager) = LoginRepository(context, loginManager)
}
