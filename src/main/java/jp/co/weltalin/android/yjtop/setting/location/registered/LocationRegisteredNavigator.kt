package jp.co.weltalin.android.yjtop.setting.location.registered

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen

/** What [LocationRegisteredActivity] is made of: its screen log, its first fragment and the one shown. */
interface LocationNavigator {
    fun createServiceLogger(): ServiceLogger2<LocationSettingScreen>

    fun createRootFragment(extras: Bundle?): Fragment

    fun getCurrentFragment(activity: FragmentActivity): Fragment?
}

class LocationRegisteredNavigator : LocationNavigator {
    override fun createServiceLogger(): ServiceLogger2<LocationSettingScreen> = ServiceLoggerImpl(LocationSettingScreen())

    override fun createRootFragment(extras: Bundle?): Fragment = LocationRegisteredFragment.newInstance(extras)

    override fun getCurrentFragment(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container)
}

/** A fragment of [LocationRegisteredActivity] told when the user leaves it by back. */
interface LocationSelectListener {
    fun onCloseRequested()
}
