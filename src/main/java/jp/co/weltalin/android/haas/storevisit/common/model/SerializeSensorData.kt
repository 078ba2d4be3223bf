/*
 * Holds one pressure reading plus accelerometer and magnetic vectors, and renders them as labelled
 * display lines.
 */
package jp.co.weltalin.android.haas.storevisit.common.model

data class SerializeSensorData(
    var press: Float,
    var accelerometer: Vector3,
    var magnetic: Vector3
) {
    /**
     * Each vector is printed through its string template form, one labelled line per reading.
     */
    fun toStringList(): ArrayList<String> {
        val strings = ArrayList<String>()
        strings.add("気圧: $press")
        strings.add("傾き: $accelerometer")
        strings.add("磁気: $magnetic")
        return strings
    }
}
