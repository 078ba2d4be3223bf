/*
 * Large thumbnail tile for a followed edit entry. bind doubles the height for XLARGE thumbnails,
 * loads the thumbnail and routes click and long click to an optional listener. A blank URL loads
 * null straight into the view. Any other URL goes through a Target that shows a stretched
 * placeholder and then a centered bitmap. onFinishInflate must run before setThumbnailVisible or
 * bind, because both read the binding.
 */
package jp.co.weltalin.android.yjtop.stream2.all.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEdit
import jp.co.weltalin.android.yjtop.domain.model.FollowStockEntryEditThumbnail

import jp.co.weltalin.android.yjtop.databinding.FollowStockEntryEditLargeBinding

class FollowStockEntryEditLargeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: FollowStockEntryEditLargeBinding

    /**
     * Optional, so clicks before setListener is called do nothing instead of failing.
     */
    private var listener: EditActionListener? = null

    private val picassoModule: DefaultPicassoModule = DefaultPicassoModule()

    fun setThumbnailVisible(visible: Boolean) {
        // GONE also frees the border's space in the layout.
        binding.border.setVisibility(if (visible) VISIBLE else GONE)
    }

    fun bind(edit: FollowStockEntryEdit, picassoModule: PicassoModule = this.picassoModule) {
        // Extra-large thumbnails take twice the base height
        if (edit.thumbnail.type == FollowStockEntryEditThumbnail.EditThumbnailType.XLARGE) {
            // For example, a base dimension of 120px gives a 240px height. Other types leave the
            // current height unchanged. layoutParams must already be set here.
            layoutParams.height = 2 * resources.getDimensionPixelSize(R.dimen.home_edit_entry_large_stream_base_width)
        }

        val thumbnail = binding.thumbnail
        // Set before loading so the placeholder or null image is stretched too.
        thumbnail.scaleType = ImageView.ScaleType.FIT_XY
        // isBlank also sends whitespace-only URLs down the null path.
        if (edit.thumbnail.url.isBlank()) {
            picassoModule.loadImage(null, thumbnail)
        } else {
            picassoModule.loadIntoTarget(
                thumbnail.rootView.context,
                edit.thumbnail.url,
                ThumbnailTarget(thumbnail)
            )
        }

        setOnClickListener { listener?.onItemClick(edit) }
        // Returns true even without a listener, so the long press is always consumed.
        setOnLongClickListener { listener?.onItemLongClick(edit); true }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = FollowStockEntryEditLargeBinding.bind(this)
    }

    fun setListener(listener: EditActionListener) {
        this.listener = listener
    }

    // Stretches the placeholder and centers the loaded bitmap
    private class ThumbnailTarget(private val view: ShapeableImageView) : Target {
        /**
         * The placeholder fills the view, whatever its own aspect.
         */
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.setImageDrawable(placeHolderDrawable)
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            view.setImageBitmap(bitmap)
        }

        /**
         * After a failure the view keeps the stretched placeholder from onPrepareLoad.
         */
        override fun onBitmapFailed(exception: Exception?, errorDrawable: Drawable?) {
            /* no-op */
        }
    }
}
