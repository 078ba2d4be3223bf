/*
 * Supplies the ViewModelProvider.Factory for creating a ViewModel by reading the activity's
 * default factory on each call.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class RadarViewModelFactoryProducer22(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
