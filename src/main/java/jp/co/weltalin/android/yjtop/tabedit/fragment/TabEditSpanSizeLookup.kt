package jp.co.weltalin.android.yjtop.tabedit.fragment

import androidx.recyclerview.widget.GridLayoutManager

/** Gives each tab of the editor's four-column grid the width the presenter chooses for the device. */
class TabEditSpanSizeLookup(private val presenter: TabEditLoginPresenter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = presenter.getSpanSize()
}
