package jp.co.weltalin.android.haas.core.extension

import android.location.Location

/** True when latitude or longitude is not a number. */
internal fun Location.hasNaN(): Boolean = latitude.isNaN() || longitude.isNaN()
