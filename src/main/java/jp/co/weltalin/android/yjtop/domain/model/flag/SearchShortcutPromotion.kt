/*
 * Shows the search shortcut promotion purely from the search preference. The flag passed to
 * isShowable is ignored, and the repository is fetched once at construction.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class SearchShortcutPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private val searchPreferenceRepository: SearchPreferenceRepository

    init {
        searchPreferenceRepository = domainRegistry.preferenceRepositories.search()
    }

    override fun isShowable(flag: Flag): Boolean {
        return searchPreferenceRepository.isSearchShortcutEnabled()
    }
}
