// Stand-in for the ad SDK's A-cookie library (outside code, not served by any registry): the
// location send reads its value by reflection; this stand-in holds no cookie.
package jp.co.weltalin.android.ads.acookie

object YJACookieLibrary {
    @JvmStatic
    fun getValue(): String = ""
}
