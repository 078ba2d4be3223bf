/*
 * Provides the online application FAQ: DefaultFaqDelegate builds a FaqPresenter over a
 * FaqViewContract with a new OnlineApplicationService, and the view side can show either a loaded
 * list or the default one. FaqExpandableListAdapter shows a loaded list as question groups with
 * one answer row each. OnlineApplicationFaqListView measures itself to its full height so every
 * row is laid out inside an outer scroll view.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import jp.co.weltalin.android.yjtop.application.onlineapp.OnlineApplicationService
import jp.co.weltalin.android.yjtop.domain.model.OnlineApplicationFaqList

/** The FAQ as its presenter drives it. */
interface FaqViewContract {
    fun showFaqList(faqList: OnlineApplicationFaqList)
    fun showDefaultFaqList()
}

interface FaqPresenterContract {
    fun loadFaqList()
    fun onGroupToggled(isExpanded: Boolean, pos: Int)
}

/** What the FAQ is made with; tests hand in their own. */
interface FaqDelegate {
    fun createPresenter(view: FaqViewContract): FaqPresenterContract
}

class DefaultFaqDelegate : FaqDelegate {
    override fun createPresenter(view: FaqViewContract): FaqPresenterContract = FaqPresenter(view, OnlineApplicationService())
}

/** The FAQ's list: all its rows laid out at once, as it sits in the signing screen's scroll view. */
class OnlineApplicationFaqListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ExpandableListView(context, attrs) {
    /**
     * The height spec is AT_MOST a huge size, so the list measures all its rows instead of a
     * scrolling window; the size is shifted right by 2 because a MeasureSpec keeps its mode in the
     * top two bits and the size must fit in the rest.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
}

/** The questions as groups (id: the question's numeric code, else its place), each with its answer as the one child. */
class FaqExpandableListAdapter(private val faqList: OnlineApplicationFaqList) : BaseExpandableListAdapter() {
    override fun getGroupCount(): Int = faqList.faqList.size
    override fun getChildrenCount(groupPosition: Int): Int = 1
    override fun getGroup(groupPosition: Int): OnlineApplicationFaqList.Faq = faqList.faqList[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int): String = getGroup(groupPosition).answer
    /**
     * A code that parses as a number is the id, as "12" gives 12; any other code falls back to the
     * position, so a code of "a1" at position 3 gives 3.
     */
    override fun getGroupId(groupPosition: Int): Long = getGroup(groupPosition).code.toLongOrNull() ?: groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()
    override fun hasStableIds(): Boolean = true
    /**
     * Answer rows take no selection.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View =
        row(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition).question)

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View =
        row(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition))

    /**
     * Reuses convertView when the list hands one back, else inflates the layout without attaching
     * it; either way the standard text1 view gets the text, so each layout used must hold text1.
     */
    private fun row(convertView: View?, parent: ViewGroup, layout: Int, text: String): View =
        (convertView ?: LayoutInflater.from(parent.context).inflate(layout, parent, false)).apply {
            findViewById<TextView>(android.R.id.text1).text = text
        }
}
