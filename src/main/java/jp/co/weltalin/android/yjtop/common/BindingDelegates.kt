package jp.co.weltalin.android.yjtop.common

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment's view binding as a property: set in onCreateView, dropped when the fragment's view is
 * destroyed (so the fragment does not keep its old views); reading it without a view throws.
 */
object BindingDelegates {

    fun <T : ViewBinding> of(fragment: Fragment): ReadWriteProperty<Any?, T> = ViewBindingProperty(fragment)

    fun create(fragment: Fragment) = BindingDelegate(fragment)

    private class ViewBindingProperty<T : ViewBinding>(private val fragment: Fragment) : ReadWriteProperty<Any?, T> {

        private var binding: T? = null

        private val viewObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            binding ?: throw IllegalStateException("${property.name} is used without the fragment's view")

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            binding = value
            fragment.viewLifecycleOwner.lifecycle.addObserver(viewObserver)
        }
    }
}

/**
 * A dialog fragment's view binding as a property (a dialog has no fragment view to follow): held until the
 * fragment is destroyed; reading it before it is set throws.
 */
class BindingDelegate(fragment: Fragment) {
    private var binding: ViewBinding? = null

    init {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T : ViewBinding> getValue(thisRef: Any?, property: KProperty<*>): T =
        binding as T? ?: throw IllegalStateException("${property.name} is used before it is set")

    operator fun <T : ViewBinding> setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        binding = value
    }
}
