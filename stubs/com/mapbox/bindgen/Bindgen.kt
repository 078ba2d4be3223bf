// Stand-in for Mapbox Common's bindgen values (com.mapbox.bindgen, served by no registry): plain holders.
package com.mapbox.bindgen

import java.nio.ByteBuffer

/** A value or an error. */
class Expected<E, V> private constructor(val error: E?, val value: V?) {
    fun hasValue(): Boolean = value != null

    fun hasError(): Boolean = error != null

    companion object {
        @JvmStatic
        fun <E, V> value(value: V): Expected<E, V> = Expected(null, value)

        @JvmStatic
        fun <E, V> error(error: E): Expected<E, V> = Expected(error, null)
    }
}

/** Bytes handed to the map (a direct buffer). */
class DataRef(val buffer: ByteBuffer) {
    companion object {
        @JvmStatic
        fun allocateDirect(size: Int): DataRef = DataRef(ByteBuffer.allocateDirect(size))
    }
}
