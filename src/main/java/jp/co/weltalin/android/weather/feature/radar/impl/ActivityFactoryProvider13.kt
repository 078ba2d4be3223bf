/*
 * Wraps an activity as a lambda that returns its default ViewModel factory, read again on every
 * call.
 */
package jp.co.weltalin.android.weather.feature.radar.impl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider13(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
