/*
 * Holds direct references to the views of the font size setting screen, each looked up once by id
 * when the binding is built. The companion inflate creates the layout, can add it to a parent, and
 * wraps it. The constructor is private, so inflate is the only way to get an instance. The nested
 * TopicsArticle does the same for the included sample row, searching only under that row's
 * LinearLayout. Every field is a non-null lookup made in the constructor, so a layout that lacks
 * one of these ids fails when the binding is created, not later.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout fragment_font_size (with its included sample row), written by hand. */
class FragmentFontSizeBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The view under id topics_article must be a LinearLayout, or construction fails. Its children
     * are found by TopicsArticle, not by this class.
     */
    val topicsArticle = TopicsArticle(rootView.findViewById(R.id.topics_article))
    /**
     * The three radio buttons are independent fields, and nothing in this binding groups them.
     */
    val settingFontSizeDefault: RadioButton = rootView.findViewById(R.id.setting_font_size_default)
    val settingFontSizeLarge: RadioButton = rootView.findViewById(R.id.setting_font_size_large)
    val settingFontSizeExtraLarge: RadioButton = rootView.findViewById(R.id.setting_font_size_extra_large)
    val linearNormal: LinearLayout = rootView.findViewById(R.id.linear_normal)
    val linearLargeFont: LinearLayout = rootView.findViewById(R.id.linear_large_font)
    val settingFontSizeCaption: TextView = rootView.findViewById(R.id.setting_font_size_caption)
    val settingFontSizeOsSettingCaption: TextView = rootView.findViewById(R.id.setting_font_size_os_setting_caption)
    val settingFontSizeOsSettingLink: TextView = rootView.findViewById(R.id.setting_font_size_os_setting_link)

    override fun getRoot(): View = rootView

    /** The included layout layout_setting_font_topics_article. */
    class TopicsArticle(val topicsArticleLayout: LinearLayout) {
        /**
         * Lookups start from topicsArticleLayout, so these ids only have to exist inside the
         * included row.
         */
        val topicsArticleTitle: TextView = topicsArticleLayout.findViewById(R.id.topics_article_title)
        val topicsArticleCaption: TextView = topicsArticleLayout.findViewById(R.id.topics_article_caption)
        val topicsArticleImage: ImageView = topicsArticleLayout.findViewById(R.id.topics_article_image)
        val topicsArticleImageFrame: FrameLayout = topicsArticleLayout.findViewById(R.id.topics_article_image_frame)
        val topicsArticleSubtitle: TextView = topicsArticleLayout.findViewById(R.id.topics_article_subtitle)
        val topicsArticleLabel: TextView = topicsArticleLayout.findViewById(R.id.topics_article_label)
        val topicsArticleIcon: ImageView = topicsArticleLayout.findViewById(R.id.topics_article_icon)
        val topicsArticleBadge: ImageView = topicsArticleLayout.findViewById(R.id.topics_article_badge)
        val topicsArticleMark: ImageView = topicsArticleLayout.findViewById(R.id.topics_article_mark)
        val topicsArticleDivider: View = topicsArticleLayout.findViewById(R.id.topics_article_divider)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentFontSizeBinding {
            // attachToRoot is false so the parent, when given, only supplies layout parameters.
            // This makes inflate return the layout's own root instead of the parent.
            val root = inflater.inflate(R.layout.fragment_font_size, parent, false)
            // If attachToParent is true but parent is null, ?. skips the add and the view is
            // returned unattached.
            if (attachToParent) parent?.addView(root)
            return FragmentFontSizeBinding(root)
        }
    }
}
