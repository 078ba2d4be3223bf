package jp.co.weltalin.android.yjtop.assist

import android.content.Context

/** Makes the factory of the assist screen's view model, with the services it runs on. */
interface AssistFragmentModule {
    fun createViewModel(context: Context): AssistViewModel.Factory
}
