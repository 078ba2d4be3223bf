package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.weltalin.android.stream.common.ui.VisitedTextView
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList

/** An entry card of a stream module (an article of the follow module): its title, provider, image and border. */
abstract class StreamEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    abstract val streamBorder: View
    abstract val streamCp: VisitedTextView
    abstract val streamImage: ImageView
    abstract val streamTitle: VisitedTextView

    /** Shows the entry; its title and provider show as visited once [url] was opened. */
    fun bind(title: String, cp: String, url: String, imageUrl: String?, picassoModule: PicassoModule = DefaultPicassoModule()) {
        val visited = VisitedList.getInstance().isVisited(VisitedList.toKey(url))
        streamTitle.text = title
        streamTitle.setVisited(visited)
        streamCp.text = cp
        streamCp.setVisited(visited)
        picassoModule.loadImage(imageUrl?.takeIf { it.isNotEmpty() }, streamImage)
    }

    fun setBorderVisible(visible: Boolean) {
        streamBorder.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
