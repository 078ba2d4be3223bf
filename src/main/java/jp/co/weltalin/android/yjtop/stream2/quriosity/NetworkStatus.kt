package jp.co.weltalin.android.yjtop.stream2.quriosity

import androidx.fragment.app.Fragment

/** Whether a tab's page may ask for its stream now: it is shown to the user (and, to load at once, resumed). */
class NetworkStatus(private val fragment: Fragment) {

    fun isAvailable(): Boolean = fragment.isResumed && fragment.userVisibleHint

    fun shouldRefresh(): Boolean = fragment.userVisibleHint
}
