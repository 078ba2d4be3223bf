/*
 * Enumerates three states, VIEW_IN, VIEW_OUT and VIEWABLE, carrying no extra data.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose;

public enum ViewableState {
    VIEW_IN, VIEW_OUT, VIEWABLE
}
