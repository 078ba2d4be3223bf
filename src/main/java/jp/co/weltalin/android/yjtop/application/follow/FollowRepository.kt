package jp.co.weltalin.android.yjtop.application.follow

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.FollowDetail
import jp.co.weltalin.android.yjtop.domain.model.FollowThemeList

/** The follow themes that the follow screens read from the API. */
class FollowRepository(domainRegistry: DomainRegistry) {

    private val apiRepository = domainRegistry.apiRepository

    /** A page of the themes the logged-in user follows (v1/follow/themes reads the login, not the user agent). */
    fun getAuthFollowList(page: Int, userAgent: String): Single<FollowThemeList> = apiRepository.getFollowThemes(page)

    /** A page of the themes found for [query] (theme search). */
    fun searchThemes(query: String, page: Int): Single<FollowThemeList> = apiRepository.getFollowThemeList(query, page)

    /** A page of the themes recommended to the logged-in user, asked for with the system's user agent. */
    fun getRecommendThemes(page: Int): Single<FollowThemeList> =
        apiRepository.getRecommendedFollowThemes(page, System.getProperty("http.agent").orEmpty())

    /** A page of a theme's contents with the theme itself (the theme detail screen). */
    fun loadThemeDetail(themeId: String, page: Int, userAgent: String): Single<FollowDetail> =
        apiRepository.getFollowThemeDetail(themeId, page, userAgent)
}
