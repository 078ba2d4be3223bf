/*
 * Replaces the query list's adapter with one built over freshly loaded suggestions; it touches
 * views, so it must run on the UI thread, which is why SuggestionLoader posts it through the
 * controller's handler.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.widget.ListView;

import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.R;

/**
 * クエリリストの更新をUIスレッドで行なうRunnableクラスです。
 */
final class UpdateListRunnable implements Runnable {

  /** 検索コントローラ */
  final SearchController controller;

  /** クエリリスト */
  ArrayList suggestions;

  UpdateListRunnable(SearchController controller, ArrayList suggestions) {
    this.controller = controller;
    this.suggestions = suggestions;
  }

  @Override
  public void run() {
    ListView queryList = (ListView) controller.activity
        .findViewById(R.id.ycommonwidget_search_query_list);
    // A new adapter is made per update, with the given list as its backing data.
    queryList.setAdapter(new SuggestionAdapter(controller, controller.activity,
        R.layout.ycommonwidget_search_querylist, R.id.ycommonwidget_search_query_list_text,
        suggestions));
  }
}
