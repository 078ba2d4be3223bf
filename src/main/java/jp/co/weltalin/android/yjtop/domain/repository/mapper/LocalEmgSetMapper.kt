/*
 * Turns the emergency answer into a LocalEmgSet. apply picks out up to three results by their type
 * and maps each with toArea or the nationwide branch. The lemg1, lemg2 and lemg4 helpers map each
 * level. label and color turn alerts into colored labels, and mode turns a priority into a display
 * mode.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import android.graphics.Color
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.localemg.Label
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg1
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg2
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg4
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForNationwide
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgSet
import jp.co.weltalin.android.yjtop.domain.model.localemg.Mode
import jp.co.weltalin.android.yjtop.network.api.json.LocalEmgJson

/**
 * The emergency information by its Type: "current" (the device's location), "region" (the user's
 * registered area) and "nationwide"; a type missing from the answer is null. Priority 1 is the
 * critical mode; a label color that is not a color is black on white.
 */
class LocalEmgSetMapper : Function<LocalEmgJson, LocalEmgSet> {

    /**
     * When several results share a type, only the first is used, and results of any other type are
     * ignored. Worked example: [region, current, region] takes current from index 1 and region
     * from index 0.
     */
    override fun apply(json: LocalEmgJson): LocalEmgSet {
        // A null result list makes all three parts null.
        val results = json.resultList.orEmpty()
        return LocalEmgSet(
            results.firstOrNull { it.type == TYPE_CURRENT }?.let(::toArea),
            results.firstOrNull { it.type == TYPE_REGION }?.let(::toArea),
            results.firstOrNull { it.type == TYPE_NATIONWIDE }?.let {
                // Nationwide results carry no area name, jis or first-view flag, unlike area
                // results.
                LocalEmgForNationwide(it.updateTime.toLong(), lemg1(it.lemg1), lemg2(it.lemg2), lemg4(it.lemg4))
            }
        )
    }

    /**
     * Used for both "current" and "region", so those two share one shape.
     */
    private fun toArea(json: LocalEmgJson.ResultJson) = LocalEmgForArea(
        json.updateTime.toLong(), json.areaName, json.jis, json.isFirstView, lemg1(json.lemg1), lemg2(json.lemg2), lemg4(json.lemg4)
    )

    /**
     * Each level is null when it is absent from its result. lemg1 keeps its alerts as they are,
     * while lemg2 and lemg4 turn theirs into labels.
     */
    private fun lemg1(json: LocalEmgJson.Lemg1Json?) = json?.let { Lemg1(it.alerts, it.url, it.areaNames) }

    private fun lemg2(json: LocalEmgJson.Lemg2Json?) =
        json?.let { Lemg2(it.alerts.map(::label), it.url, mode(it.priority), it.areaName, it.level) }

    private fun lemg4(json: LocalEmgJson.Lemg4Json?) =
        json?.let { Lemg4(it.alerts.map(::label), it.url, mode(it.priority), it.title, it.subTitle, it.areaNames, it.logCustomKey) }

    /**
     * Text falls back to black and the background to white.
     */
    private fun label(json: LocalEmgJson.AlertJson) =
        Label(json.label, color(json.colorCode, Color.BLACK), color(json.backgroundColorCode, Color.WHITE))

    /**
     * Priority 1 gives CRITICAL; 0, 2 and any other value give NORMAL.
     */
    private fun mode(priority: Int) = if (priority == PRIORITY_CRITICAL) Mode.CRITICAL else Mode.NORMAL

    /**
     * Examples: "FF0000" becomes "#FF0000" and parses; "#00FF00" is used as is; "red" becomes
     * "#red", fails to parse and gives the default. A null code also gives the default.
     */
    private fun color(code: String?, default: Int): Int =
        code?.let { runCatching { Color.parseColor(if (it.startsWith("#")) it else "#$it") }.getOrNull() } ?: default

    /**
     * The type strings are matched exactly, including case.
     */
    private companion object {
        const val TYPE_CURRENT = "current"
        const val TYPE_REGION = "region"
        const val TYPE_NATIONWIDE = "nationwide"
        const val PRIORITY_CRITICAL = 1
    }
}
