/*
 * Holds a single shown flag that starts false. setIsBrandPanelVideoAdShown emits new values from a
 * viewModelScope coroutine, and observers read them through a read-only StateFlow.
 */
package jp.co.weltalin.android.yjtop.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeSharedViewModel : ViewModel() {
    private val _shown: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val shown: StateFlow<Boolean> = _shown.asStateFlow()

    fun setIsBrandPanelVideoAdShown(isShown: Boolean) {
        viewModelScope.launch {
            _shown.emit(isShown)
        }
    }
}
