package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.model.PacificArticle

/** The topics detail screen as its presenter ([TopicsDetailFragmentPresenter]) drives it. */
interface TopicsDetailView {
    fun showLoading()

    fun hideLoading()

    fun showArticle(article: PacificArticle)

    fun showError(e: Throwable)

    /** The retry after a failure that fetching again cannot mend. */
    fun showErrorRetry()
}
