/*
 * Runs a listener's onTick over and over on an executor thread, with a fixed period between calls,
 * until onTick returns false, the task is canceled, or a callback throws. start moves the shared
 * TaskState from New to Running and submits runTask. The loop reads that volatile state on each
 * pass, so cancel, or a write of Paused from another thread, takes effect at the next check.
 * Throttle spaces the passes and StateTracker turns state changes into onPause/onResume calls.
 */
package jp.co.weltalin.android.yjvoice2.recognizer.task

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import jp.co.weltalin.android.yjvoice2.internal.util.ErrorReporter

class SingleThreadExecutionTask(private val executor: ExecutorService) {

    private val state = TaskState()

    private val isPaused: Boolean
        get() = state.isPaused

    interface Listener {

        @Throws(JSONException::class)
        fun onStart(state: TaskState)

        @Throws(JSONException::class)
        fun onTick(state: TaskState): Boolean

        @Throws(JSONException::class)
        fun onFinish(state: TaskState)

        fun onError(state: TaskState, t: Throwable)

        fun onPause() {

        }

        fun onResume() {

        }
    }

    class Throttle {
        private var lastTick: Long = 0L

        // Sleeps for whatever remains of the period since the last tick.
        fun waitFor(period: Long) {
            val n = System.currentTimeMillis()
            // Example: lastTick 1000, period 100 and now 1030 give d = 70, so the thread sleeps 70
            // ms; now 1150 gives -50, which is clamped to no sleep.
            val d = lastTick + period - n
            Thread.sleep(if (d < 0) 0 else d)
        }

        fun markTick() {
            lastTick = System.currentTimeMillis()
        }
    }

    class StateTracker(current: State, private val listener: Listener?) {

        var current: State = current
            private set

        /**
         * Starts equal to current, so the first transitionTo fires a callback only if the state
         * has really moved between Running and Paused.
         */
        private var previous: State = current

        val isPauseTransition: Boolean
            get() = previous == State.Running && current == State.Paused

        val isResumeTransition: Boolean
            get() = previous == State.Paused && current == State.Running

        fun transitionTo(s: State) {
            previous = current
            current = s
            // previous is overwritten on every call, so several paused passes in a row fire
            // onPause once, on the pass where Running becomes Paused.
            if (isPauseTransition) listener?.onPause()
            if (isResumeTransition) listener?.onResume()
        }
    }

    class TaskState {
        @Volatile
        var state: State = State.New
        val isPaused: Boolean
            get() = state == State.Paused

        val isRunning: Boolean
            get() = state == State.Running
    }

    enum class State {
        New, Running, Canceled, Paused, Stopped, Finished
    }

    fun cancel() {
        synchronized(state) {
            state.state = State.Canceled
        }
    }

    val isRunning: Boolean
        get() {
            return state.isRunning
        }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    private fun runTask(
            listener: Listener,
            task: SingleThreadExecutionTask,
            period: Long
    ) {
        try {
            listener.onStart(task.state)
            val throttle = Throttle()
            val tracker = StateTracker(task.state.state, listener)
            while (task.isRunning || task.isPaused) {

                throttle.markTick()
                tracker.transitionTo(task.state.state)

                when (tracker.current) {

                    // markTick was just called, so waitFor sleeps the full period before the state
                    // is read again; onTick is not called while paused.
                    State.Paused -> {
                        throttle.waitFor(period)
                        continue
                    }

                    else -> {
                        if (!listener.onTick(task.state)) {
                            // After this, onFinish still runs, because the loop is left with break
                            // and not through the catch.
                            task.state.state = State.Finished
                            break
                        }
                    }
                }

                // Skips the wait when the state is no longer Running after onTick, so a cancel
                // ends the loop without one more period of delay.
                if (task.state.isRunning) {
                    throttle.waitFor(period)
                }
            }
            listener.onFinish(task.state)
        } catch (t: Throwable) {
            // Any throwable from onStart, onTick or onFinish lands here; it is reported, passed to
            // onError, and the state is forced to Finished, and onFinish is not called.
            ErrorReporter.getInstance().report(t)
            listener.onError(task.state, t)
            task.state.state = State.Finished
        }
    }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    fun start(listener: Listener, period: Long): SingleThreadExecutionTask {
        // Only a task still in New starts; any later call returns the same instance and schedules
        // no second loop.
        if (state.state != State.New) return this
        state.state = State.Running
        executor.execute {
            runTask(listener, this, period)
        }
        return this
    }

    companion object Factory {

        private val singleThreadExecutor = Executors.newSingleThreadExecutor()

        fun create(executor: ExecutorService): SingleThreadExecutionTask {
            return SingleThreadExecutionTask(executor)
        }
    }
}
