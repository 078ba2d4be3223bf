/*
 * Builds the query list's contents on a background thread and hands them to the UI thread. A
 * non-empty query with completion enabled goes to the remote client; otherwise the saved history
 * is listed newest-first.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 検索クエリリストのクエリを更新するRunnableクラスです。
 * 検索基盤からのコネクションも行います。
 */
final class SuggestionLoader implements Runnable
{
  /** 検索コントローラ */
  final SearchController controller;

  /** 検索クエリ */
  private String query;

  SuggestionLoader(SearchController controller, String query) {
    this.controller = controller;
    this.query = query;
  }

  @Override
  public final void run()
  {
    ArrayList suggestions;
    // An empty box always shows history, even when completion is on.
    if (controller.assistEnabled && !query.equals("")) {
      suggestions = SearchController.assistClient.fetchSuggestions(controller.activity, query);
    } else {
      suggestions = new ArrayList();
      Cursor cursor = SearchController.historyDb.query(null, null, null);
      if (cursor != null) {
        int col = cursor.getColumnIndex("query");
        if (cursor.moveToFirst()){
          do {
            suggestions.add(cursor.getString(col));
          } while (cursor.moveToNext());
        }
        cursor.close();
      }
    }
    // The result is posted only if the box still holds the same text, so a slow response for an
    // older query cannot overwrite a newer list.
    String current = controller.activity.getQueryText();
    if (query.equals(current)) {
      controller.handler.post(new UpdateListRunnable(controller, suggestions));
    }
  }
}
