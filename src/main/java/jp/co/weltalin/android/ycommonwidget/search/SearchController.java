/*
 * Coordinates the search screen's query list: it keeps search history in a database, switches the
 * remote completion service on and off, and starts background reloads of the list. The history
 * store and client are static, so every controller and the loader threads read the same ones. Each
 * change (an added query, cleared history, toggled completion) ends in refreshQueries(), which
 * spawns a SuggestionLoader thread whose result comes back through the handler. The completion
 * setting is stored under the preference key USE_ASSIST and defaults to enabled.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Date;

import jp.co.weltalin.android.ycommonwidget.R;

/**
 * AbsSearchActivityの検索コントローラクラスです。
 * 主に検索クエリリストの制御を行なっています。
 */
public final class SearchController {
  /**
   * Row count above which addQuery deletes a row.
   */
  static final int HISTORY_SIZE = 100;

  /** 検索履歴のDB */
  static SearchHistoryDb historyDb;
  /** Assistの検索クライアント */
  static AssistSearchClient assistClient;

  /** スレッドの処理を挟むハンドラ */
  Handler handler = new Handler();
  /** Assistの有効無効 */
  public volatile boolean assistEnabled = true;
  /** 検索Activity */
  AbsSearchActivity activity;

  public SearchController(AbsSearchActivity activity) {
    // The activity's default tag is used as the application ID, so controllers with the same tag
    // share one client.
    assistClient = AssistSearchClient.getInstance(activity.getDefaultFrTag());
    historyDb = SearchHistoryDb.getInstance(activity);
    ListView queryList = (ListView) activity
        .findViewById(R.id.ycommonwidget_search_query_list);
    queryList.setOnTouchListener(new QueryListTouchListener(this));
    assistEnabled = isAssistEnabled(activity);
    this.activity = activity;
  }

  /**
   * Assistの接続を開始します。無効な場合は処理しません。
   */
  public final void connectAssist() {
    if (assistEnabled) {
      assistClient.connect();
    }
  }

  /**
   * 検索クエリリストにクエリを追加します。重複の場合は更新です。
   *
   * @param clickedQuery 検索クエリ
   */
  public final void addQuery(String clickedQuery) {
    // Trimming makes " foo" and "foo" the same history entry, matching the UNIQUE query column.
    String query = clickedQuery.trim();
    long timestamp = new Date().getTime();
    ContentValues values = new ContentValues();
    String whereArgs[] = {query};
    String where = "query = ?";
    Cursor cursor = historyDb.query(where, whereArgs, null);
    if (cursor != null) {
      // An existing entry only gets a new timestamp, which moves it to the top of the newest-first
      // list instead of adding a duplicate.
      if (cursor.moveToFirst()) {
        values.put("timestamp", timestamp);
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        historyDb.updateById(rowId, values);
      } else {
        values.put("query", query);
        values.put("timestamp", timestamp);
        historyDb.insert2(values);
      }
      cursor.close();
    }
    // Re-queried without a filter; rows come newest-first, so the last row is the oldest one.
    cursor = historyDb.query(null, null, null);
    if (cursor != null) {
      if (cursor.getCount() > HISTORY_SIZE) {
        cursor.moveToLast();
        long delID = cursor.getLong(cursor.getColumnIndex("_id"));
        historyDb.deleteById(delID);
      }
      cursor.close();
    }
    refreshQueries();
  }

  /**
   * Assistの接続を解除します。無効な場合は処理しません。
   * UI(キーボードやリスト)の状態は更新されません。
   */
  public final void disconnectAssist() {
    if (assistEnabled) {
      assistClient.disconnect();
    }
  }

  /**
   * 検索クエリリストを設定します。
   */
  public final void refreshQueries() {
    // Captures the current box text now; the loader drops its result if the text has changed by
    // the time it finishes.
    new Thread(new SuggestionLoader(this, activity.getQueryText())).start();
  }

  /**
   * 検索履歴を初期化します。
   * テーブルの削除と新規作成のみ行ないます。
   */
  public static void resetHistory(Context context) {
    SearchHistoryDb db = SearchHistoryDb.getInstance(context);
    db.dropTable();
    db.createTable();
  }

  /**
   * 検索履歴を削除します。
   */
  public final void clearHistory() {
    // Dropping and recreating the table empties it and restarts its autoincrement ids.
    historyDb.dropTable();
    historyDb.createTable();
    refreshQueries();
  }

  /**
   * Assistの有効・無効を設定します。
   *
   * @param enabled Assistの有効有無
   */
  public final void setAssistEnabled(boolean enabled) {
    // The choice is persisted first, then the client is connected or shut down to match, and the
    // list is reloaded from the new source.
    saveAssistPreference(activity, enabled);
    assistEnabled = enabled;
    if (enabled) {
      assistClient.connect();
    } else {
      assistClient.disconnect();
    }
    refreshQueries();
  }

  /**
   * Assistの有効無効をプリファレンスへ保存します。
   *
   * @param context Context
   * @param enabled 有効にする場合はtrue
   * @return 保存の成否
   */
  public static boolean saveAssistPreference(Context context, boolean enabled) {
    boolean successfully = false;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putBoolean("USE_ASSIST", enabled);
    // commit() writes synchronously and returns false if the write failed.
    successfully = editor.commit();
    return successfully;
  }

  /**
   * Assistの有効無効を返します。デフォルトは有効。
   *
   * @param context Context
   * @return trueの場合有効
   */
  public static boolean isAssistEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("USE_ASSIST", true);
  }

}
