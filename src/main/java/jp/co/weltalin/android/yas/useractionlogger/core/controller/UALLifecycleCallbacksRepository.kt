/*
 * Exposes one shared LifecycleCallbacksImpl through the companion object. repository() returns it
 * typed as this interface, for registering suspend callbacks that take a LifecycleEvent and an
 * Activity. state() returns its LifecycleCallbacksState.
 */
package jp.co.weltalin.android.yas.useractionlogger.core.controller

import android.app.Activity
import jp.co.weltalin.android.yas.useractionlogger.core.controller.internal.LifecycleCallbacksImpl
import jp.co.weltalin.android.yas.useractionlogger.core.controller.internal.LifecycleCallbacksState

interface UALLifecycleCallbacksRepository {
    fun addEventCallback(event: suspend (LifecycleEvent, Activity) -> Unit)
    fun addEventCallbackSecond(event: suspend (LifecycleEvent, Activity) -> Unit)
    fun addEventCallbackThird(event: suspend (LifecycleEvent, Activity) -> Unit)
    companion object {
        // Single shared implementation, created on first access
        private val implLazy: Lazy<LifecycleCallbacksImpl> = lazy { LifecycleCallbacksImpl() }
        // Both repository() and state() read through this getter, so they return the same
        // instance; Kotlin's default lazy runs the initializer once, under synchronization.
        private val impl
            get() = implLazy.value
        fun repository(): UALLifecycleCallbacksRepository = impl
        fun state(): LifecycleCallbacksState = impl.state
    }
}
