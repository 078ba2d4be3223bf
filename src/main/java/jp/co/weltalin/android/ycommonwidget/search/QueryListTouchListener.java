/*
 * Hides the soft keyboard whenever the query list is touched.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.MotionEvent;
import android.view.View;

/**
 * 検索クエリリストのonTouchListenerです。
 * クエリロジックの制御ではなく、IMEの制御を行ないます。
 */
final class QueryListTouchListener implements View.OnTouchListener
{
  /** 検索コントローラ */
  final SearchController controller;

  QueryListTouchListener(SearchController controller) {
    this.controller = controller;
  }

  /**
   * Returns false so the list still handles the touch itself, for scrolling and item clicks.
   */
  @Override
  public final boolean onTouch(View v, MotionEvent e) {
    controller.activity.hideKeyboard(v);
    return false;
  }
}
