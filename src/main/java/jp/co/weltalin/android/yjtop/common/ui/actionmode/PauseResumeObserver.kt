/*
 * Ties the view model's clipboard listener to the lifecycle: it is unregistered on every pause and
 * registered again on every resume.
 */
package jp.co.weltalin.android.yjtop.common.ui.actionmode

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PauseResumeObserver(private val model: YJActionModeViewModel) : DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        model.unregisterClipListener()
    }

    override fun onResume(owner: LifecycleOwner) {
        model.registerClipListener()
    }
}
