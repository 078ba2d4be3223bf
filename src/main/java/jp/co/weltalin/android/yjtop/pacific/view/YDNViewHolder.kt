/*
 * A RecyclerView holder for one native ad row. create inflates one of three layouts by LayoutType,
 * and the root of each must be a YDNView. bindData hands the ad to that view together with the
 * shared visited list. applyFontSize scales the title from a base size chosen by
 * optimizeTextStyle.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.stream2.ads.YDNView
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.MarginAdjustable

class YDNViewHolder private constructor(
        itemView: View,
        private val optimizeTextStyle: Boolean
) : RecyclerView.ViewHolder(itemView), FontSizeChangeListener, MarginAdjustable {

    companion object {
        /**
         * The when covers every LayoutType, so each type maps to exactly one layout.
         */
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType, optimizeTextStyle: Boolean): YDNViewHolder {
            val layout = when (type) {
                LayoutType.TOP -> R.layout.list_stream_pacific_ydn
                LayoutType.CENTER -> R.layout.list_stream_pacific_ydn_center
                LayoutType.WIDE -> R.layout.list_stream_pacific_ydn_wide
            }
            val view = inflater.inflate(layout, parent, false)
            return YDNViewHolder(view, optimizeTextStyle)
        }
    }

    enum class LayoutType {
        TOP,
        CENTER,
        WIDE
    }

    /**
     * Throws ClassCastException at construction if the inflated root is not a YDNView.
     */
    private val adView: YDNView = itemView as YDNView
    val ydnView: YDNView get() = adView

    private val textView = itemView.findViewById<TextView>(R.id.ydn_title)
    /**
     * The size is in pixels, read once per holder from one of two dimensions chosen by
     * optimizeTextStyle.
     */
    private val baseTextSize: Float = itemView.resources.getDimension(if (optimizeTextStyle) R.dimen.base_body_text61 else R.dimen.base_body_text18)


    /**
     * Always uses the VisitedList singleton and enables feedback, whatever the caller passes.
     */
    fun bindData(data: YdnAdData, isLogin: Boolean, forceLight: Boolean) =
            adView.bindAdData(data, VisitedList.getInstance(), isFeedbackEnabled = true, isLogin = isLogin, forceLight = forceLight)

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        // The base size in pixels times the type's scale; for example, 40px at scale 1.2 gives
        // 48px, which is set in pixel units because getDimension already returned pixels.
        val font =  baseTextSize * type.getScale(isTablet)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font)
        // Line spacing of 1.1 applies only to optimized text on a phone; every other case uses 1.
        textView.setLineSpacing(0f, if (optimizeTextStyle && !isTablet) 1.1f else 1f)
    }

    fun setLayoutMode(isWide: Boolean, isTablet: Boolean) {
        adView.setImageLayoutMargin(isWide,isTablet)
    }

    override fun setBorderMargin(margin: Int) {
        adView.setBorderLayout(margin)
    }
}
