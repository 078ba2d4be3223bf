package jp.co.weltalin.android.yjtop.common.ui.actionmode

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.ActionModeScreenModule

/**
 * Hands out the text selection's view model (one per activity, shared by the page's action mode and its search
 * sheet) and the selection menu's logger.
 */
class YJActionModeModule {
    fun viewModel(application: Application, activity: FragmentActivity?): YJActionModeViewModel =
        ViewModelProvider(activity!!, YJActionModeViewModel.Factory(application, DomainRegistry.ensureInstance()))[YJActionModeViewModel::class.java]

    fun serviceLogger() = ServiceLogger(ActionModeScreenModule())
}
