/*
 * Builds the rows of local emergency warnings into a given parent view. AreaViewBuilder and
 * NationwideViewBuilder each hand the three optional parts of their model to a shared LemgItems.
 * LemgItems inflates one layout for each part that is present and passes it to addItem. addItem
 * puts a separator before the row when needed, wires the click to log and open the part's URL,
 * adds the row, and logs the view. The id string is the first key of every log of one builder, so
 * rows of different areas log apart.
 */
package jp.co.weltalin.android.yjtop.localemg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg1
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg2
import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg4
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForArea
import jp.co.weltalin.android.yjtop.domain.model.localemg.LocalEmgForNationwide
import jp.co.weltalin.android.yjtop.localemg.view.Lemg1Layout
import jp.co.weltalin.android.yjtop.localemg.view.Lemg2Layout
import jp.co.weltalin.android.yjtop.localemg.view.Lemg3Layout
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.LocalEmgState

/**
 * Adds the warnings of one area ([id]: "current" or "set") to [parent]: the alerts (lemg1), the warning
 * with its level (lemg2) and the feature (lemg4), each opening its page; [separatorEnabled] puts a line
 * between them.
 */
class AreaViewBuilder(
    inflater: LayoutInflater,
    private val area: LocalEmgForArea,
    separatorEnabled: Boolean,
    id: String,
    parent: ViewGroup,
    context: Context,
    logger: ServiceLogger<LocalEmgState>
) {
    /**
     * Each call of build appends rows to the parent as it stands.
     */
    private val items = LemgItems(inflater, separatorEnabled, id, parent, context, logger)

    /**
     * Any part may be null, and a null part adds no row.
     */
    fun build() = items.add(area.lemg1(), area.lemg2(), area.lemg4())
}

/** Adds the nationwide warnings to [parent], as [AreaViewBuilder] does for an area. */
class NationwideViewBuilder(
    inflater: LayoutInflater,
    private val nationwide: LocalEmgForNationwide,
    parent: ViewGroup,
    context: Context,
    logger: ServiceLogger<LocalEmgState>
) {
    /**
     * Nationwide rows never get separators and always log under the fixed id "nationwide".
     */
    private val items = LemgItems(inflater, false, "nationwide", parent, context, logger)

    fun build() = items.add(nationwide.lemg1(), nationwide.lemg2(), nationwide.lemg4())
}

/**
 * Holds the parent, the log id and the separator choice shared by every row one builder adds.
 */
private class LemgItems(
    private val inflater: LayoutInflater,
    private val separatorEnabled: Boolean,
    private val id: String,
    private val parent: ViewGroup,
    private val context: Context,
    private val logger: ServiceLogger<LocalEmgState>
) {
    /**
     * Rows land in the parent in the order of these checks: lemg1, then lemg2, then lemg4. For
     * example, with only lemg2 and lemg4 present and separators on, the parent gets lemg2, a line,
     * then lemg4.
     */
    fun add(lemg1: Lemg1?, lemg2: Lemg2?, lemg4: Lemg4?) {
        lemg1?.let { lemg ->
            val view = inflater.inflate(R.layout.local_emg_item_lemg1, parent, false) as Lemg1Layout
            view.setContent(lemg)
            addItem(view, "lemg1", lemg.url())
        }
        lemg2?.let { lemg ->
            val view = inflater.inflate(R.layout.local_emg_item_lemg2, parent, false) as Lemg2Layout
            // A null area name becomes an empty string, so the level format still gets both of its
            // arguments.
            view.findViewById<TextView>(R.id.priority_text).text = context.getString(R.string.local_emg_level, lemg.level(), lemg.areaName().orEmpty())
            view.setContent(lemg)
            addItem(view, "lemg2", lemg.url())
        }
        lemg4?.let { lemg ->
            val view = inflater.inflate(R.layout.local_emg_item_lemg4, parent, false) as Lemg3Layout
            view.findViewById<TextView>(R.id.title).text = lemg.title()
            view.findViewById<TextView>(R.id.sub_title).text = lemg.subTitle()
            addItem(view, "lemg4", lemg.url())
            // Runs after addItem, so this row is already in the parent when its content is set,
            // and it is also told whether separators are on.
            view.setContent(lemg, separatorEnabled)
        }
    }

    private fun addItem(view: View, slk: String, url: String) {
        // The child count covers every view already in the parent, including rows another builder
        // added, so only the very first row of an empty parent goes without a line above it.
        if (separatorEnabled && parent.childCount > 0) {
            // The line is one pixel high, because LayoutParams sizes are pixels, and spans the
            // full width.
            parent.addView(View(context).apply { setBackgroundColor(ContextCompat.getColor(context, R.color.Bk6)) },
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        view.setOnClickListener {
            logger.logClick(logger.getModule().clickLinks().item(id, slk))
            context.startActivity(BrowserIntents.createIntent(context, url))
        }
        parent.addView(view)
        // The view log is sent when the row is added, not when it scrolls into sight.
        logger.logView(logger.getModule().viewLinks().item(id, slk))
    }
}
