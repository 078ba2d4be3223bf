/*
 * Copies one suggestion's text into the search box when the add icon beside it is tapped, so the
 * user can keep editing the query instead of searching at once.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;
import android.widget.EditText;

import jp.co.weltalin.android.ycommonwidget.R;

/**
 * 検索クエリリストのクエリに設定されたonClickListenerです。
 * クエリを検索用EditTextへ設定します。
 */
final class AddToQueryClickListener implements View.OnClickListener
{
  /** 検索コントローラ */
  final SearchController controller;

  /** 設定文字列 */
  private CharSequence text;

  AddToQueryClickListener(SearchController controller, CharSequence text) {
    this.controller = controller;
    // A trailing space is added so the next typed word starts separately; e.g. "foo" becomes "foo
    // " with length 4.
    this.text = text + " ";
  }

  @Override
  public final void onClick(View v)
  {
    EditText et = (EditText) controller.activity.findViewById(R.id.ycommonwidget_search_query);
    et.setText(text);
    if (et.isFocused()) {
      // Moves the cursor to the end of the new text (index 4 in that example), but only while the
      // box has focus.
      et.setSelection(this.text.length());
    }
  }
}
