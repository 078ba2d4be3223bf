package jp.co.weltalin.android.weather.feature.common.ui

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Collects screen state while the owner is at least started (again after each restart). */
object LifecycleCollector {
    /** The returned job stops the collection when cancelled. */
    fun <T> collect(flow: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collect { block(it) } }
        }

    /** Only the first value, once the owner is started. */
    fun <T> collectOnce(flow: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit) {
        owner.lifecycleScope.launch {
            var done = false
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (!done) {
                    val value = flow.first()
                    done = true
                    block(value)
                }
            }
        }
    }
}

/** Takes one-time events: each is handled once, while the owner is started. */
object EventCollector {
    fun <T> collect(events: ReceiveChannel<T>, owner: LifecycleOwner, block: suspend (T) -> Unit) {
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { for (event in events) block(event) }
        }
    }

    fun <T> collectOnce(events: Flow<T>, owner: LifecycleOwner, block: suspend (T) -> Unit) =
        LifecycleCollector.collectOnce(events, owner, block)
}

/** Runs [block] on the main thread after what is queued there, unless the owner is destroyed by then. */
object UiTasks {
    fun post(owner: LifecycleOwner, block: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) block()
        }
    }
}

object TextColors {
    /** Sets the text color the view's theme gives [attr]. */
    fun setTextColorAttr(view: TextView, @AttrRes attr: Int) = view.setTextColor(ThemeUtils.getColor(view.context, attr))
}

object ToastUtil {
    fun show(context: Context, @StringRes message: Int) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
