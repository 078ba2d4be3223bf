/*
 * Holds one shared Moshi instance and exposes a JSON adapter for the tracking entity and each of
 * its nested parts; each adapter is created on first access and then reused.
 */
package jp.co.weltalin.storevisit.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object TrackingDataJsonAdapter {
    /**
     * KotlinJsonAdapterFactory lets Moshi construct Kotlin data classes, so JSON fields that are
     * absent take the constructors' default values.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    val trackingDataAdapter: JsonAdapter<TrackingDataEntity> by lazy {
        moshi.adapter(TrackingDataEntity::class.java)
    }
    val deviceAdapter: JsonAdapter<DeviceEntity> by lazy {
        moshi.adapter(DeviceEntity::class.java)
    }
    val optionAdapter: JsonAdapter<Map<String, String>> by lazy {
        moshi.adapter<Map<String, String>>(
                Map::class.java
        )
    }
    val sensorAdapter: JsonAdapter<SensorEntity> by lazy {
        moshi.adapter(SensorEntity::class.java)
    }
    val predictionAdapter: JsonAdapter<PredictionEntity> by lazy {
        moshi.adapter(PredictionEntity::class.java)
    }
    val poiAdapter: JsonAdapter<PoiEntity> by lazy {
        moshi.adapter(PoiEntity::class.java)
    }
}
