package jp.co.weltalin.android.yjtop.lifetool

import kotlinx.coroutines.CoroutineScope

/** How the tool strip's animations wait between their steps (the module's [LifetoolModule.createDelayHandler]). */
interface DelayHandler {
    fun delayAction(): suspend CoroutineScope.(Long) -> Unit
}
