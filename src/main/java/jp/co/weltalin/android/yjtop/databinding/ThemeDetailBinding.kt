/*
 * Inflates theme_detail with no parent and keeps only its toolbar, which is found once when the
 * binding is built.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout theme_detail, written by hand. */
class ThemeDetailBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * JvmField exposes toolbar to Java as a public field instead of a getToolbar method.
     */
    @JvmField
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ThemeDetailBinding = ThemeDetailBinding(inflater.inflate(R.layout.theme_detail, null, false))
    }
}
