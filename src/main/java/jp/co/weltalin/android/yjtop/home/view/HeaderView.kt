/*
 * Relays the base header's show, hide, enter and leave events to an optional Listener and sets up
 * the window-count icon container. After inflation, the container is marked for home, gets its
 * theme flag, and routes clicks to onIconClick. Callers register the listener with
 * setOnClickListener and push counts through setWindowNum. While no listener is set, every event
 * is dropped.
 */
package jp.co.weltalin.android.yjtop.home.view

import android.content.Context
import android.util.AttributeSet
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings

class HeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseHeaderView(context, attrs, defStyleAttr) {

    interface Listener {

        fun onShown()

        fun onHidden()

        fun onEnter()

        fun onLeave()

        fun onIconClick()
    }

    private var listener: Listener? = null

    /**
     * The base class's visible event is reported to the listener as onShown.
     */
    override fun onVisible() {
        listener?.apply { onShown() }
    }

    override fun onHidden() {
        listener?.apply { onHidden() }
    }

    override fun onEnter() {
        listener?.apply { onEnter() }
    }

    override fun onLeave() {
        listener?.apply { onLeave() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        headerBinding.headerIconWindowContainer.apply {
            setForHome(true)
            KisekaeSettings.getInstance()
                .apply {
                    // The theme styling is turned on only when a theme is applied and it is not
                    // the default one.
                    setKisekae(isApplied() && !isDefault())
                }
            setOnClickListener {
                listener?.apply { onIconClick() }
            }
        }
    }

    fun setOnClickListener(listener: Listener?) {
        this.listener = listener
    }

    fun setWindowNum(num: Int) {
        context ?: return

        headerBinding.headerIconWindowContainer.apply {
            // Counts of zero or less are shown as 1. For example, 0 or -2 displays 1, and 3
            // displays 3.
            updateTabCount(if (num <= 0) 1 else num)
        }
    }
}
