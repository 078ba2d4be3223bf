/*
 * Returns the activity's ViewModelStore on each call, so stored view models belong to that
 * activity.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.mapbox

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MapboxManagerStoreProducer11(val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
