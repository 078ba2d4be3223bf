/*
 * Combines a boot preference with two in-memory switches. It is showable only when the preference
 * is enabled, unused app restrictions are enabled and it is not already showing.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class RestrictHibernationPromotion(private val domainRegistry: DomainRegistry) : Promotion() {

    var isLoaded: Boolean = false
    /**
     * True by default, so it blocks nothing until it is set to false.
     */
    var unusedAppRestrictionsEnabled: Boolean = true
    var isShowing: Boolean = false

    fun clear() {
        isLoaded = false
        unusedAppRestrictionsEnabled = true
        isShowing = false
    }

    override fun isShowable(flag: Flag): Boolean {
        val bootPreferenceRepository = domainRegistry.preferenceRepositories.boot()
        return bootPreferenceRepository.isRestrictHibernationEnabled && unusedAppRestrictionsEnabled && !isShowing
    }
}
