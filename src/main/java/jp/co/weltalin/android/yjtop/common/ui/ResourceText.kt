package jp.co.weltalin.android.yjtop.common.ui

import androidx.annotation.StringRes

/** A message a screen shows, by its string resource: its kind, the text, and whether a reload button goes with it. */
data class ResourceText(val type: UiResources, @StringRes val textId: Int, val showButton: Boolean)

/** The kinds of messages of [ResourceText]. */
enum class UiResources { Error }
