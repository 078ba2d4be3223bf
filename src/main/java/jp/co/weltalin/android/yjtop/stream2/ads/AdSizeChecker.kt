package jp.co.weltalin.android.yjtop.stream2.ads

import jp.co.weltalin.android.ads.data.YdnAdData

/** Whether an ad's image has the size the stream's ad rows are made for. */
fun interface AdSizeChecker {
    fun isStandardSize(data: YdnAdData): Boolean
}

/** The stream's rows show landscape images: a square or portrait one is not of the standard size. */
class DefaultAdSizeChecker : AdSizeChecker {
    override fun isStandardSize(data: YdnAdData): Boolean = data.width > data.height
}
