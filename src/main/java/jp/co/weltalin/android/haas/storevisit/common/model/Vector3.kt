package jp.co.weltalin.android.haas.storevisit.common.model

/** A three-axis sensor reading (accelerometer, magnetic field). */
data class Vector3(var x: Float, var y: Float, var z: Float)
