/*
 * Supplies the ViewModelStore that holds ViewModels, read from the activity on each call.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class RadarViewModelStoreProducer8(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
