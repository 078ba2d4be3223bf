/*
 * Wraps an activity as a lambda that returns its ViewModelStore, fetched anew on each call.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider14(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
