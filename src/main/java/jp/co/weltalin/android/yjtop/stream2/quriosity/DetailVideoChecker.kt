package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem

/** Whether a tapped video of the stream opens its article's video screen: a video item, not on a large screen. */
class DetailVideoChecker {
    fun isDetailVideoTarget(item: QuriosityItem, isLargeScreen: Boolean): Boolean =
        item.isVideo && item.video != null && item.isOptimizedContent && !isLargeScreen
}
