/*
 * Gathers the app's settings for the promotion screen into one CustomizeViewInfo through chained
 * setters. The holder's constructor is private, so build is the only way to get one.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context

/** The app's look of the login promotion screen. */
class PromotionViewHolder private constructor(val customizeViewInfo: CustomizeViewInfo) {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private val info = CustomizeViewInfo()

        /**
         * Path, width and height are stored together, so a call with a null path still overwrites
         * the stored size.
         */
        fun setImage(path: String?, width: Int, height: Int) = apply {
            info.setImgPath(path); info.setImgWidth(width); info.setImgHeight(height)
        }

        fun setImageBackgroundColor(color: String?) = apply { info.setImgBgColor(color) }
        fun setPromotionWords(words: String?) = apply { info.setPromoWords(words) }
        fun setButtonTextColor(color: String?) = apply { info.setBtnCharColor(color) }
        fun setButtonBackgroundColor(color: String?) = apply { info.setBtnBgColor(color) }
        fun build() = PromotionViewHolder(info)
    }
}
