package jp.co.weltalin.android.minp.smartsensor.screen

/**
 * A view that belongs to a screen logged by the smart sensor, and knows that screen's host.
 */
interface ScreenView<T> {
    fun getHost(): SensorHost<T>
}

/**
 * The screen the smart sensor logs views and actions for; it is its own host.
 */
interface SensorHost<T> : ScreenView<T> {
    fun getScreen(): T

    override fun getHost(): SensorHost<T> = this
}
