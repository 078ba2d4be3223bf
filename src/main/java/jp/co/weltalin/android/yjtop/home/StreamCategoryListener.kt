package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/** The screen that shows the feed's tabs: shows the tab of a category. */
interface StreamCategoryListener {
    fun selectCategory(category: StreamCategory)
}
