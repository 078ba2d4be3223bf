/*
 * A MutableLiveData that hands each set value to an observer at most once. setValue raises a
 * pending flag, and the wrapped observer clears it before forwarding, so a re-subscribing observer
 * does not get the old value again.
 */
package jp.co.weltalin.android.yjtop.common

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only a warning is logged. The extra observer is still registered, but the flag lets only
        // the first one called receive each value.
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    public override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }
}
