package jp.co.weltalin.android.yjtop.pacific

/** What the topics detail screen asks of its presenter. */
interface TopicsDetailPresenterContract {
    fun fetchTopicsDetail()

    fun retry()

    /** Null: no banner ad unit. */
    fun getBannerAdId(): String?

    fun getNativeAdId(): String?

    fun onPause()
}
