package jp.co.weltalin.android.yjtop.common.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The view model of the first layer (the tabs' host), kept across configuration changes. */
class FirstLayerViewModel : ViewModel()

/** Hands the first layer its view model; tests hand in their own. */
interface ViewModelStoreHolder {
    fun provide(fragment: Fragment): FirstLayerViewModel
}

class ViewModelStoreImpl : ViewModelStoreHolder {
    override fun provide(fragment: Fragment): FirstLayerViewModel =
        ViewModelProvider(fragment)[FirstLayerViewModel::class.java]
}
