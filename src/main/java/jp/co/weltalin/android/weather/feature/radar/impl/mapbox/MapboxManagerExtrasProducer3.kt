/*
 * Supplies view model CreationExtras: the given producer's result, or the activity's default
 * extras when the producer or its result is null.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MapboxManagerExtrasProducer3(
    val extrasProducer: (() -> CreationExtras?)?,
    val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
