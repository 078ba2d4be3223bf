/*
 * Adapts a list of query strings to rows of the query list, wiring each row so that tapping the
 * text runs a search and tapping the add icon copies the text into the search box.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.R;

/**
 * 検索クエリリストが保持する検索クエリのAdapterです。
 * web APIのレスポンスから解析されたクエリリストが引数となります。
 * 画像(addアイコン)のタップイベントを補足するため、ListView.setAdapterで指定します。
 * ArrayAdapterのreloadはgetViewを呼ぶので、この中に全てのロジックを記述します。
 */
final class SuggestionAdapter extends ArrayAdapter {

  /** 検索コントローラ */
  final SearchController controller;

  SuggestionAdapter(SearchController controller, Context context, int resource, int textViewResourceId,
      ArrayList suggestions) {
    super(context, resource, textViewResourceId, suggestions);
    this.controller = controller;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // The base adapter inflates or reuses the row and fills its text view with the string at this
    // position.
    View view = super.getView(position, convertView, parent);

    // Listeners are set anew on every call because a recycled row still carries the listeners of
    // its previous position.
    view.setOnClickListener(new SuggestionClickListener(controller));
    TextView text = (TextView)view.findViewById(R.id.ycommonwidget_search_query_list_text);
    ImageView image = (ImageView) view.findViewById(R.id.ycommonwidget_search_add_to_searchbox);
    // The text is read back from the view just filled, so the icon copies exactly what this row
    // shows.
    image.setOnClickListener(new AddToQueryClickListener(controller, text.getText()));

    return view;
  }
}
