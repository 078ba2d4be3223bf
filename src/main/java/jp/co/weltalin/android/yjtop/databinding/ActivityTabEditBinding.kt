/*
 * Holds the inflated activity_tab_edit root and its toolbar, which is looked up once when the
 * binding is built; the private constructor leaves inflate as the only way to get one.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_tab_edit, written by hand. */
class ActivityTabEditBinding private constructor(private val rootView: View) : ViewBinding {

    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with a null parent, so nothing is attached and the caller must install the root
         * itself, for example as the activity's content.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTabEditBinding = ActivityTabEditBinding(inflater.inflate(R.layout.activity_tab_edit, null, false))
    }
}
