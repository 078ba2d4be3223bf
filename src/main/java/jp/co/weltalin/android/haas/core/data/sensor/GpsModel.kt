package jp.co.weltalin.android.haas.core.data.sensor

import com.google.android.gms.location.LocationResult

/** Location sensor: delivers fused-provider results through a channel. */
interface GpsModel : BaseSensorModel<LocationResult>
