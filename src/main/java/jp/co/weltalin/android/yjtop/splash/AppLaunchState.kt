package jp.co.weltalin.android.yjtop.splash

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** Whether the app is launched for the first time: its start-up check (the splash) never ran. */
object AppLaunchState {

    @JvmStatic
    fun isFirstLaunch(): Boolean = !DomainRegistry.getInstance().preferenceRepositories.startup().isStartupChecked()
}
