package jp.co.weltalin.android.yjtop.toollist.model

/** A section title of the tool list; [fallbackTitle] shows when the section has no title of its own. */
data class TitleItem(val title: String?, val fallbackTitle: String)
