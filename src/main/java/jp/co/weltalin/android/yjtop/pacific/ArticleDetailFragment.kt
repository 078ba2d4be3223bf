package jp.co.weltalin.android.yjtop.pacific

import android.os.Bundle
import android.view.View
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.shannon.DetailScreen

/**
 * The article screen's fragment: loads the article "content_id" of "service_id" from
 * [jp.co.weltalin.android.yjtop.application.pacific.PacificService] and shows it with the list under
 * it; its host ([DetailScreen]) is told when the article is shown. Made by
 * [jp.co.weltalin.android.yjtop.shannon.ArticleDetailFragmentFactory].
 */
class ArticleDetailFragment : DetailFragmentBase() {

    override val serviceKey: String get() = ""
    override val screenName: String get() = "detail"
    override val pageType: String get() = "article"
    override val cameraSearchSource: String get() = "pacific"

    private var disposable: Disposable = Disposables.disposed()

    /** The article is in one page: there is no "read more". */
    override fun onReadMoreClick() = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArticle()
    }

    private fun loadArticle() {
        val contentId = requireArguments().getString("content_id").orEmpty()
        showLoading()
        disposable.dispose()
        disposable = moduleFactory.pacificService().getArticleDetail(contentId)
            .subscribeOn(AppSchedulers.subThread())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ article ->
                setArticle(article)
                reload()
            }, { showArticleError(it) })
    }

    /** The error row's retry asks for the article again. */
    override fun onRetry() = loadArticle()

    override fun onArticleReady() {
        articleValue?.let { (activity as? DetailScreen)?.onArticleReady(it) }
    }

    override fun onDestroyView() {
        disposable.dispose()
        super.onDestroyView()
    }
}
