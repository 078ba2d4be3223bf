/*
 * Holds a tile scheme as a wrapped string, with two shared instances, value-based equality and a
 * name lookup.
 */
package com.mapbox.maps.extension.style.sources.generated

class Scheme private constructor(val value: String) {

    override fun equals(other: Any?): Boolean {
      return other is Scheme && value == other.value
    }

    override fun hashCode(): Int {
      return value.hashCode()
    }

    override fun toString(): String {
      return "Scheme(value=" + value + ")"
    }

    companion object {
      @JvmField
      val XYZ = Scheme("xyz")
      @JvmField
      val TMS = Scheme("tms")
      @JvmStatic
      fun valueOf(value: String): Scheme {
        return when (value) {
          "XYZ" -> XYZ
          "TMS" -> TMS
          else -> throw RuntimeException("Scheme.valueOf does not support [" + value + "]")
        }
      }
    }
}
