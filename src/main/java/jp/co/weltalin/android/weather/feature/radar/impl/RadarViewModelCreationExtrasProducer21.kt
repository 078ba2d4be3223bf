/*
 * Supplies CreationExtras for building a ViewModel: a producer given by the caller is used when
 * present, and the activity's default extras are used otherwise.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class RadarViewModelCreationExtrasProducer21(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        return if (extrasProducer != null) {
            (extrasProducer.invoke() ?: activity.defaultViewModelCreationExtras)
        } else {
            // With no producer given, the activity's defaults are the only source.
            activity.defaultViewModelCreationExtras
        }
    }
}
