package jp.co.weltalin.android.yas.useractionlogger.core.controller.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import jp.co.weltalin.android.yas.useractionlogger.core.controller.LifecycleEvent
import jp.co.weltalin.android.yas.useractionlogger.core.controller.UALLifecycleCallbacksRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Where the app's activities stand: the last event seen and how many activities are started.
 */
class LifecycleCallbacksState {
    @Volatile
    var lastEvent: LifecycleEvent? = null
        internal set

    @Volatile
    var startedActivities: Int = 0
        internal set

    val isForeground: Boolean
        get() = startedActivities > 0
}

/**
 * Receives the activity lifecycle of the application and hands every step to the registered
 * callbacks, first group before second before third, one step at a time.
 */
class LifecycleCallbacksImpl(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1)),
) : UALLifecycleCallbacksRepository, Application.ActivityLifecycleCallbacks {

    val state = LifecycleCallbacksState()
    private val first = CopyOnWriteArrayList<suspend (LifecycleEvent, Activity) -> Unit>()
    private val second = CopyOnWriteArrayList<suspend (LifecycleEvent, Activity) -> Unit>()
    private val third = CopyOnWriteArrayList<suspend (LifecycleEvent, Activity) -> Unit>()
    private val events = Channel<Pair<LifecycleEvent, Activity>>(Channel.UNLIMITED)

    init {
        scope.launch {
            for ((event, activity) in events) {
                for (callback in first) callback(event, activity)
                for (callback in second) callback(event, activity)
                for (callback in third) callback(event, activity)
            }
        }
    }

    override fun addEventCallback(event: suspend (LifecycleEvent, Activity) -> Unit) {
        first.add(event)
    }

    override fun addEventCallbackSecond(event: suspend (LifecycleEvent, Activity) -> Unit) {
        second.add(event)
    }

    override fun addEventCallbackThird(event: suspend (LifecycleEvent, Activity) -> Unit) {
        third.add(event)
    }

    private fun dispatch(event: LifecycleEvent, activity: Activity) {
        state.lastEvent = event
        when (event) {
            LifecycleEvent.STARTED -> state.startedActivities++
            LifecycleEvent.STOPPED -> state.startedActivities = maxOf(0, state.startedActivities - 1)
            else -> Unit
        }
        events.trySend(event to activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = dispatch(LifecycleEvent.CREATED, activity)
    override fun onActivityStarted(activity: Activity) = dispatch(LifecycleEvent.STARTED, activity)
    override fun onActivityResumed(activity: Activity) = dispatch(LifecycleEvent.RESUMED, activity)
    override fun onActivityPaused(activity: Activity) = dispatch(LifecycleEvent.PAUSED, activity)
    override fun onActivityStopped(activity: Activity) = dispatch(LifecycleEvent.STOPPED, activity)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = dispatch(LifecycleEvent.DESTROYED, activity)
}
