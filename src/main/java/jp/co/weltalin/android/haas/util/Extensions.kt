package jp.co.weltalin.android.haas.util

import android.content.Context
import android.location.Location
import android.os.Bundle
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.usecase.PredictEdgeUseCase
import jp.co.weltalin.android.haas.worker.CheckForceStopWorker

/** Puts a string map into a bundle as one JSON string. */
internal fun Bundle.putStringMap(key: String, map: Map<String, String>?) {
    putString(key, map?.let { OBJECT_MAPPER.toJson(it) })
}

/** Reads a map written by [putStringMap]; [default] when missing or unreadable. */
internal fun Bundle.getStringMap(key: String, default: Map<String, String>): Map<String, String> {
    val json = getString(key) ?: return default
    return runCatching { OBJECT_MAPPER.fromJson(json) }.getOrNull() ?: default
}

/**
 * Whether the force-stop check (CheckForceStopWorker's output, handed on as the next worker's
 * input) stopped [type].
 */
internal fun Data.isStopped(type: FeatureType): Boolean {
    val features = getStringArray(CheckForceStopWorker.EXTRA_FEATURES) ?: return false
    val results = getBooleanArray(CheckForceStopWorker.EXTRA_RESULTS) ?: return false
    val index = features.indexOf(type.value)
    return index >= 0 && results.getOrElse(index) { false }
}

/** The job that put this input data together (CheckForceStopWorker.EXTRA_SERVICE). */
internal fun Data.getServiceType(): ServiceType {
    val name = getString(CheckForceStopWorker.EXTRA_SERVICE)
    return ServiceType.values().firstOrNull { it.name == name } ?: ServiceType.Unknown
}

/** The location source named in the input data ("source", as predictEdge puts it); Unknown if none. */
internal fun Data.getLocationSource(): LocationSource =
    LocationSource.values().firstOrNull { it.name == getString("source") } ?: LocationSource.Unknown

/** Hands a new location to the edge prediction (save, polygon and area prediction, clear). */
internal fun predictEdge(location: Location, context: Context, source: LocationSource) {
    val request = OneTimeWorkRequestBuilder<PredictEdgeUseCase>()
        .setInputData(
            workDataOf(
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "time" to location.time,
                "accuracy" to location.accuracy,
                "altitude" to location.altitude,
                "speed" to location.speed,
                "source" to source.name
            )
        )
        .build()
    WorkManager.getInstance(context).enqueue(request)
}

@JvmName("predictEdgeOf")
internal fun Location.predictEdge(context: Context, source: LocationSource) = predictEdge(this, context, source)
