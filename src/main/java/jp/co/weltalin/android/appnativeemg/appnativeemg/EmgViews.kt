/*
 * Wraps three child views from the emg_views layout and handles them as one group. bindEmgs passes
 * each of the three EmgsData entries to its own view, or hides all three when there is no data.
 * The listener setters give the same listener to all three children, so one handler gets events
 * from any of them. hasVisibleEmg lets the caller check whether anything is showing after binding.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import jp.co.weltalin.android.appnativeemg.listener.EmgsViewListener
import jp.co.weltalin.android.appnativeemg.model.EmgCloseEvent
import jp.co.weltalin.android.appnativeemg.model.EmgsData
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import jp.co.weltalin.android.appnativeemg.R
import kotlin.jvm.JvmOverloads

class EmgViews @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    private val emg1View: Emg1View
    private val emg2View: Emg2View
    private val emg3View: Emg3View

    init {
        // With attachToRoot true, inflate returns this view itself, so the cast holds and the
        // lookups below search the newly inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.emg_views, this, true) as LinearLayout
        emg1View = view.findViewById(R.id.emg1)
        emg2View = view.findViewById(R.id.emg2)
        emg3View = view.findViewById(R.id.emg3)
    }

    /**
     * EMGデータのどれか1つでも、表示されているかを返します
     */
    fun hasVisibleEmg(): Boolean {
        // True when at least one child is visible. After a non-null bind, each child's own bind
        // decides its visibility.
        return emg1View.isVisible || emg2View.isVisible || emg3View.isVisible
    }

    /**
     * データをビューに設定します
     */
    fun bindEmgs(emgs: EmgsData?) {
        // Null data hides every child. Non-null data leaves each child's visibility to its bind.
        if (emgs != null) {
            emg1View.bind(emgs.emg1())
            emg2View.bind(emgs.emg2())
            emg3View.bind(emgs.emg3())
        } else {
            emg1View.isVisible = false
            emg2View.isVisible = false
            emg3View.isVisible = false
        }
    }

    /**
     * 閉じるボタンが押された時のリスナーを登録します
     *
     * @see EmgsViewListener
     */
    @Deprecated("Please use \"EmgsViewListener\" instead of this one")
    fun setCloseListener(closeListener: (event: EmgCloseEvent) -> Unit) {
        // The same lambda is shared by all three views, so it must tell them apart from the
        // EmgCloseEvent it receives.
        emg1View.setOnCloseListener(closeListener)
        emg2View.setOnCloseListener(closeListener)
        emg3View.setOnCloseListener(closeListener)
    }

    fun setEmgsViewListener(listener: EmgsViewListener) {
        emg1View.setListener(listener)
        emg2View.setListener(listener)
        emg3View.setListener(listener)
    }
}
