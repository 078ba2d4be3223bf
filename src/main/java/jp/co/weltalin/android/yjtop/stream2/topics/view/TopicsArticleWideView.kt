/*
 * Renders a topics article row in the wide layout and supplies the view ids and title size that
 * AbsTopicsArticleView uses. Its image comes from the headline's wide image URL and is delivered
 * through a Picasso Target. The Target sets the scale type per load stage: center-crop for the
 * placeholder, fit-center for the loaded bitmap. Margin handling is a no-op, so spacing around
 * wide rows is left to the normal row below, which checks prevWide.
 */
package jp.co.weltalin.android.yjtop.stream2.topics.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.PicassoModule
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import kotlin.jvm.JvmOverloads

class TopicsArticleWideView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AbsTopicsArticleView(context, attrs, defStyle) {

    override fun getTitleViewId() = R.id.text_quriosity_topics_wide_article_title
    override fun getImageViewId() = R.id.image_quriosity_topics_wide_article_image
    override fun getDateTimeViewId() = R.id.text_quriosity_topics_wide_article_datetime
    override fun getIconNewViewId() = R.id.icon_quriosity_topics_new
    override fun getIconLiveViewId() = R.id.icon_quriosity_topics_live
    override fun getIconOriginalViewId() = R.id.icon_quriosity_topics_original
    override fun getIconTrendViewId() = R.id.icon_quriosity_topics_trend
    override fun getCommentViewId() = R.id.text_quriosity_topics_article_comment_count
    override fun getIconCommentViewId() = R.id.icon_quriosity_topics_comment_mark
    override fun getMarginTopViewId() = R.id.view_quriosity_topic_article_margin_top
    override fun getMarginBottomViewId() = R.id.view_quriosity_topic_article_margin_bottom

    /**
     * Wide rows keep their layout's own spacing; the row after a wide one hides its own border
     * through prevWide.
     */
    override fun updateMarginVisibility(isTopOrFirst: Boolean, bottom: Boolean, prevWide: Boolean, adjustMargin: Boolean) = Unit

    override fun loadImage(headLine: TopicsHeadLine.HeadLine, picassoModule: PicassoModule) {
        // A null, empty or whitespace-only URL becomes null.
        val url = headLine.wideImageUrl?.takeIf { it.isNotBlank() }
        picassoModule.loadIntoTarget(rootView.context, url, picassoTarget)
    }

    /**
     * Kept in a field because Picasso holds Targets only weakly, so a target created inline could
     * be garbage-collected before the image arrives.
     */
    private val picassoTarget = object : Target {

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            articleImage.apply {
                // FIT_CENTER replaces the placeholder's CENTER_CROP so the whole loaded image is
                // shown.
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageBitmap(bitmap)
            }
        }

        // On failure, the placeholder and the CENTER_CROP scale set in onPrepareLoad stay in
        // place.
        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
            // NOOP
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            articleImage.apply {
                // The placeholder is center-cropped to fill the frame until the bitmap arrives.
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageDrawable(placeHolderDrawable)
            }
        }
    }

    /**
     * Read once per view at construction, from a dimension separate from the one the normal layout
     * uses.
     */
    private val titleTextSize = resources.getDimension(R.dimen.quriosity_stream_cv_topics_wide_title_text_size)

    override fun getTitleViewTextSize(): Float = titleTextSize
}
