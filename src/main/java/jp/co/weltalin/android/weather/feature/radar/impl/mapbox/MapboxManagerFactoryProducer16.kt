/*
 * Returns the activity's default ViewModelProvider.Factory on every call, acting as a view model
 * factory producer.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MapboxManagerFactoryProducer16(val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
