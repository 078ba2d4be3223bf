/*
 * Binds activity_others, finding the toolbar and header image once in the root when the binding is
 * built. inflate returns a root with no parent, and the caller attaches it.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout activity_others, written by hand. */
class ActivityOthersBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Both views are searched for under this root only, so the ids must exist in this layout.
     */
    val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    val headerImage: ImageView = rootView.findViewById(R.id.header_image)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityOthersBinding = ActivityOthersBinding(inflater.inflate(R.layout.activity_others, null, false))
    }
}
