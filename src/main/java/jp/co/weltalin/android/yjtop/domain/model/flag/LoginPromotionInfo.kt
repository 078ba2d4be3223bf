/*
 * Login promotion settings where each missing or non-positive input falls back to a built-in
 * default, plus a timing check. The stored times are compared with the elapsed seconds since the
 * last promotion: firstTime is used for the first promotion, interval for later ones.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

class LoginPromotionInfo(firstTime: Long, interval: Long,
                         imageUrl: String?,
                         imageBackgroundColorCode: String?,
                         buttonTextColorCode: String?,
                         buttonBackgroundColorCode: String?,
                         words: String?): Serializable {

    /**
     * 値が 0 以下の場合，デフォルト値を使用する
     */
    val firstTime: Long
    /**
     * Values of 0 or below fall back to seven days, which is 604800 seconds.
     */
    val interval: Long

    val imageUrl: String
    val imageBackgroundColorCode: String
    val buttonTextColorCode: String
    val buttonBackgroundColorCode: String
    val words: String
    /**
     * Width and height are always the fixed image size and never come from input.
     */
    val width: Int
    val height: Int

    init {
        this.firstTime = if (firstTime > 0) firstTime else DURATION_2DAYS
        this.interval = if (interval > 0) interval else DURATION_7DAYS
        // Null and empty strings both select the default.
        this.imageUrl = if (imageUrl.isNullOrEmpty()) PROMO_IMG_URL else imageUrl
        this.imageBackgroundColorCode = if (imageBackgroundColorCode.isNullOrEmpty()) PROMO_IMAGE_BACKGROUND_COLOR_CODE else imageBackgroundColorCode
        this.buttonTextColorCode = if (buttonTextColorCode.isNullOrEmpty()) PROMO_BUTTON_TEXT_COLOR_CODE else buttonTextColorCode
        this.buttonBackgroundColorCode = if (buttonBackgroundColorCode.isNullOrEmpty()) PROMO_BUTTON_BACKGROUND_COLOR_CODE else buttonBackgroundColorCode
        this.words = if (words.isNullOrEmpty()) PROMO_WORDS else words
        this.width = PROMO_IMG_WIDTH
        this.height = PROMO_IMG_HEIGHT
    }

    /**
     * Used for the first promotion; isAfter chooses between this check and the interval check.
     */
    private fun isAfterFirstTime(elapsedSecondsSinceLoginPromo: Long): Boolean {
        return elapsedSecondsSinceLoginPromo > firstTime
    }

    private fun isAfterIntervalTime(elapsedSecondsSinceLoginPromo: Long): Boolean {
        return elapsedSecondsSinceLoginPromo > interval
    }

    /**
     * The comparison is strict. With the default firstTime of 172800, an elapsed 172800 gives
     * false and 172801 gives true.
     */
    fun isAfter(isFirstTime: Boolean, elapsedSecondsSinceLoginPromo: Long) =
            if (isFirstTime) isAfterFirstTime(elapsedSecondsSinceLoginPromo) else isAfterIntervalTime(elapsedSecondsSinceLoginPromo)

    companion object {

        private const val serialVersionUID = -351864212981393466L

        // Two days, 172800 seconds, used as the firstTime default.
        private const val DURATION_2DAYS = 60L * 60 * 24 * 2
        private const val DURATION_7DAYS = 60L * 60 * 24 * 7

        private const val PROMO_IMG_URL = "http://img.example/images/login/phone_login_routine_img_service.png"
        private const val PROMO_BUTTON_TEXT_COLOR_CODE = "#ffffff"
        private const val PROMO_BUTTON_BACKGROUND_COLOR_CODE = "#3a78f2"
        private const val PROMO_IMAGE_BACKGROUND_COLOR_CODE = "#f4f4f4"
        private const val PROMO_WORDS = "Example IDでログインできます"
        private const val PROMO_IMG_WIDTH = 290
        private const val PROMO_IMG_HEIGHT = 120
    }
}
