package jp.co.weltalin.android.yjtop.setting.location

/** Told when the location consent changed ([OptinRequestParams.register]). */
interface LocationChangeListener {

    fun onLocationChanged()
}
