package jp.co.weltalin.android.yjtop.smartsensor.screen

/** A screen that names itself and holds the sensor configuration its view logs carry. */
interface ScreenProvider<C> {
    fun getScreenName(): String

    fun getSensorConfig(): C
}
