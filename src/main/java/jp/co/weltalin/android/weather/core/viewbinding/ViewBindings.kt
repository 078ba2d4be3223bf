package jp.co.weltalin.android.weather.core.viewbinding

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A fragment's binding, set when its view (or dialog content) is made; reading it before then fails. */
fun <T : ViewBinding> Fragment.viewBinding(): ReadWriteProperty<Fragment, T> = object : ReadWriteProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        checkNotNull(binding) { "${property.name} is read before it is set" }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}

/** Collects the flow while [owner] is at least started. */
fun <T> Flow<T>.collect(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            this@collect.collect { block(it) }
        }
    }

/** Takes each event of the channel once, while [owner] is at least started. */
fun <T> ReceiveChannel<T>.collectEvent(owner: LifecycleOwner, block: suspend (T) -> Unit): Job =
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            for (event in this@collectEvent) block(event)
        }
    }
