package jp.co.weltalin.android.yjtop.domain.kisekae

import android.content.Context
import jp.co.weltalin.android.yjtop.network.api.json.KisekaeThemeJson

/**
 * Turns a theme's data into per-view combinations: each entry's view id name is the app's view id
 * of that name; names the app has no view for are left out. The forced light look has no dressers.
 */
class DresserCreator(private val context: Context) {

    fun createCombinations(themeJson: KisekaeThemeJson): List<Combination> = themeJson.data.mapNotNull { data ->
        val id = context.resources.getIdentifier(data.viewIdName, "id", context.packageName)
        if (id == 0) null else Combination(id, data.dressers.map { Dresser(it.dresserName, it.options.orEmpty()) })
    }

    fun createForceLightCombinations(): List<Combination> = emptyList()
}
