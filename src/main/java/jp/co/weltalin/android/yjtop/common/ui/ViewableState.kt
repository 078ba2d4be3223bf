/*
 * Stages of ViewableNode: out, in view pending, logged viewable.
 */
package jp.co.weltalin.android.yjtop.common.ui

enum class ViewableState {
    VIEW_IN,
    VIEW_OUT,
    VIEWABLE
}
