/*
 * Keeps a SearchTab's selected host and tab ID in step with the radio button the user checks, then
 * redraws the tab shadows.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.widget.RadioGroup;

/**
 * 検索メニューのアイコンの選択変更リスナーです。
 * 選択されたホストとタブIDを保持し、タブの表示を更新します。
 */
public final class SearchTabCheckListener implements RadioGroup.OnCheckedChangeListener
{
  final SearchTab searchTab;

  public SearchTabCheckListener(SearchTab searchTab) {
    this.searchTab = searchTab;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkId)
  {
    // Both fields are set before updateTabShadows runs, so it sees the new host and ID together.
    searchTab.selectedHost = searchTab.tabIdToHost(checkId);
    searchTab.selectedTabId = checkId;
    searchTab.updateTabShadows();
  }
}
