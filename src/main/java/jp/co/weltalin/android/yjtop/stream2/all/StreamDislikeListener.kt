package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem

/** Hears the dislike button of a feed item. */
fun interface StreamDislikeListener {
    fun onDislike(item: QuriosityItem)
}
