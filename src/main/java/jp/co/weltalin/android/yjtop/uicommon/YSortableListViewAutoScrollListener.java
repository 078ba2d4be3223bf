/*
 * Lets the sortable list report when an auto-scroll run begins stepping and when it ends.
 */
package jp.co.weltalin.android.yjtop.uicommon;

public interface YSortableListViewAutoScrollListener {
    public void onStartAutoScroll();
    public void onFinishAutoScroll();
}
