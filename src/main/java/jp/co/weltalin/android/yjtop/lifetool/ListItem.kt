package jp.co.weltalin.android.yjtop.lifetool

/** A row of the home notice list: a notice ([HomeNoticeItem]) or the trailing tab that opens the whole list ([AssistTab]). */
sealed class ListItem

/** The last row while there is more than one notice: opens the notice list. */
object AssistTab : ListItem()
