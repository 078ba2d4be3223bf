package jp.co.weltalin.android.minp.smartsensor.screen.page

/**
 * A page as the smart sensor logs it.
 */
data class SmartScreen(val pageName: String)
