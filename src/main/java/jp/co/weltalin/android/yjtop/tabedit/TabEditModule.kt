/*
 * Gathers what the tab editor's activity and its logged-out fragment get from outside, behind two
 * interfaces that tests can replace. On the activity side, the defaults swap the editor's fragment
 * in one container and look it up there. On the logged-out side, they read the login and bucket
 * services from the domain registry on each call.
 */
package jp.co.weltalin.android.yjtop.tabedit

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreen
import jp.co.weltalin.android.yjtop.servicelogger.screen.tabedit.TabEditScreenModule

/**
 * What the tab editor's activity works with: the fragment shown in `tab_edit_container`, its screen
 * log and the applied kisekae.
 */
interface TabEditModule {
    fun createServiceLogger(): ServiceLogger2<TabEditScreen>
    fun showFragment(activity: FragmentActivity, fragment: Fragment)
    fun getCurrentFragment(activity: FragmentActivity): Fragment?
    fun getKisekaeSettings(): KisekaeSettings
}

class DefaultTabEditModule : TabEditModule {
    /**
     * A new logger on each call.
     */
    override fun createServiceLogger(): ServiceLogger2<TabEditScreen> = ServiceLoggerImpl(TabEditScreen())

    /** Replaces the shown fragment (logged in / logged out) with [fragment]. */
    override fun showFragment(activity: FragmentActivity, fragment: Fragment) {
        // replace removes whatever fragment the container held; commit runs later, so
        // getCurrentFragment may still return the old one right after.
        activity.supportFragmentManager.beginTransaction().replace(R.id.tab_edit_container, fragment).commit()
    }

    /**
     * Null when the container holds no fragment.
     */
    override fun getCurrentFragment(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.tab_edit_container)

    override fun getKisekaeSettings(): KisekaeSettings = KisekaeSettings.getInstance()
}

/** What the logged-out fragment works with: the login, the buckets and its login button's log. */
interface TabEditDependencies {
    fun loginService(): LoginService
    fun bucketService(): BucketService
    fun serviceLoggerModule(): ServiceLogger<TabEditScreenModule>
}

class DefaultTabEditDependencies : TabEditDependencies {
    /**
     * Read from the registry at call time rather than kept.
     */
    override fun loginService(): LoginService = DomainRegistry.getInstance().loginService
    override fun bucketService(): BucketService = DomainRegistry.getInstance().bucketService
    /**
     * A new logger on each call.
     */
    override fun serviceLoggerModule(): ServiceLogger<TabEditScreenModule> = ServiceLogger(TabEditScreenModule())
}
