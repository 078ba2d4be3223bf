/*
 * Adapts an activity into a lambda that yields ViewModel creation extras.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasProvider15(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    /**
     * Falls back to the activity's default extras when the producer is null or returns null.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
