package jp.co.weltalin.android.yjtop.domain.model.flag

import android.appwidget.AppWidgetManager
import android.content.Context
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository

/**
 * The promotion asking to pin the search widget to the home screen: offered once, where the
 * launcher can pin widgets; the offer is recorded in the "search" preferences.
 */
class SearchPinWidgetPromotion(
    private val context: Context = DomainRegistry.getInstance().appContext,
    private val searchPreference: SearchPreferenceRepository = DomainRegistry.getInstance().preferenceRepositories.search()
) : Promotion() {

    override fun isShowable(flag: Flag): Boolean {
        if (searchPreference.isPinWidgetPromotionShown()) return false
        val manager = context.getSystemService(AppWidgetManager::class.java) ?: return false
        if (!manager.isRequestPinAppWidgetSupported) return false
        searchPreference.setPinWidgetPromotionShown()
        return true
    }
}
