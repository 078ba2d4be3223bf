package jp.co.weltalin.android.yjtop.pacific

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * Pairs with the fragment lifecycle so each entry of list goes through o1 on pause and n on
 * resume.
 */
class DetailFragmentBaseRecyclerObserver(private val list: List<RecyclerView.t_2>, private val base: DetailFragmentBase) :
    DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        // Detach the listeners while the screen is not in the foreground
        list.forEach { observer ->
            base.binding.recyclerView.o1(observer)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        // Mirrors onPause, so every entry is handled once per resume.
        list.forEach { observer ->
            base.binding.recyclerView.n(observer)
        }
    }

}
