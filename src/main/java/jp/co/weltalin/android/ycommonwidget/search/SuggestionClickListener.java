/*
 * Starts a search with the text of the tapped row in the query list.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.ycommonwidget.R;

/**
 * 検索クエリリストの各クエリのonClickListenerです。
 * クエリを検索基盤へ送信します。
 */
final class SuggestionClickListener implements View.OnClickListener
{
  /** 検索コントローラ */
  final SearchController controller;

  SuggestionClickListener(SearchController controller) {
    this.controller = controller;
  }

  @Override
  public final void onClick(View v) {
    TextView text = (TextView) v.findViewById(R.id.ycommonwidget_search_query_list_text);
    // Finds the text view inside the tapped row and passes its text to the activity's search.
    controller.activity.performSearch((String) text.getText());
  }
}
