/*
 * Renders a comic row: a title plus a fixed number of content cells that already exist as children
 * of comicContentsLayout. setComic writes the title, then calls bindContent for each cell index.
 * bindContent fills in the cell's title text, visited state, image and click handler. The
 * free-content icon span is built once, when the holder is constructed, and reused for every cell
 * it binds. updateVisibility hides the divider only at adapter position 0.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

import jp.co.weltalin.android.yjtop.databinding.ItemComicBinding
import jp.co.weltalin.android.yjtop.databinding.ComicContentBinding

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.Comic

class ComicViewHolder(private val binding: ItemComicBinding) : BaseFeedViewHolder(binding.root) {

    /**
     * Null when the drawable is missing or its size cannot be derived; free titles then show as
     * plain text.
     */
    private val spanIcon = createIconSpan()

    private val picassoModule: PicassoModule = DefaultPicassoModule()

    /**
     * The leading space is the character the image span covers, so the icon replaces it; the
     * second space separates the icon from the title.
     */
    private fun buildTitleWithIcon(contentsTitle: String, imageSpan: ImageSpan): CharSequence {
        return SpannableStringBuilder()
            .append(" ", imageSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append(" $contentsTitle")
    }

    @SuppressLint("InlinedApi")
    private fun createIconSpan(): ImageSpan? {
        val targetSize = itemView.context.resources.getDimensionPixelSize(R.dimen.contents_component_contents_free_icon_size)
        ContextCompat.getDrawable(binding.root.context, R.drawable.ic_comic_free_icon)?.let { drawable: Drawable ->
            if (targetSize > 0 && drawable.minimumHeight != 0) {
                // Scales the width to keep the drawable's shape, e.g. a 24x12 drawable with
                // targetSize 16 gives ratio 2.0, width 32 and height 16.
                val aspectRatio = drawable.minimumWidth.toFloat() / drawable.minimumHeight.toFloat()
                val width = (targetSize * aspectRatio).toInt()
                // Truncating to Int can give 0 for a very narrow drawable, and a zero-width span
                // would not be visible.
                if (width <= 0) {
                    return null
                }
                val height = targetSize
                drawable.setBounds(0, 0, width, height)
                return ImageSpan(
                    drawable,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ImageSpan.ALIGN_CENTER
                    } else {
                        ImageSpan.ALIGN_BASELINE
                    }
                )
            } else return null
        }
        return null
    }

    private fun bindContent(
        index: Int,
        contents: Comic.Contents,
        picassoModule: PicassoModule,
        onContentsClick: () -> Unit
    ) {
        // getChildAt returns null past the last child, so an index beyond the layout's cells is
        // skipped silently.
        val childView = binding.comicContentsLayout.getChildAt(index) ?: return
        val bind = ComicContentBinding.bind(childView)
        bind.comicContentTitle.apply {
            text = if (contents.isFree && spanIcon != null) {
                buildTitleWithIcon(contents.title, spanIcon)
            } else {
                contents.title
            }
            setVisited(VisitedList.getInstance().isVisited(VisitedList.toKey(contents.url)))
        }
        picassoModule.loadImage(contents.imageUrl, bind.comicContentImage)
        // Marks the title visited at once so the style changes before the callback runs.
        bind.root.setOnClickListener {
            bind.comicContentTitle.setVisited(true)
            onContentsClick()
        }
    }

    // 先頭以外の位置でのみ区切りを表示する
    fun updateVisibility() {
        // An unbound holder reports NO_POSITION (-1), which also shows the divider.
        binding.divider.visibility = if (bindingAdapterPosition != 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun getChildView(index: Int) = binding.comicContentsLayout.getChildAt(index)

    fun setComic(comic: Comic, picassoModule: PicassoModule = this.picassoModule, onContentsClick: (Int) -> Unit) {
        binding.comicTitle.text = comic.title
        // comic.contents must hold at least NUM_OF_COMIC entries, or indexing past its end fails.
        for (i in 0 until NUM_OF_COMIC) {
            bindContent(i, comic.contents[i], picassoModule) { onContentsClick(i) }
        }
    }

    companion object {

        private const val NUM_OF_COMIC = 3

        fun create(parent: ViewGroup): ComicViewHolder {
            val binding = ItemComicBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ComicViewHolder(binding)
        }
    }
}
