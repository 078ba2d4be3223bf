/*
 * Supplies rows for the suggestion list, taken either from saved search history or from the search
 * content provider, depending on the typed text and two enable flags. Filtering calls
 * runQueryOnBackgroundThread, which picks the source and records the cursor's type in a weak map.
 * When the filter hands that cursor to changeCursor, the type is taken out of the map and stored
 * in mType, which bindView uses to choose the row icon. Rows read the query string from column 1,
 * and both the row and its select view carry that string as their tag for the shared click
 * listener.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.search.YJASearchProvider;

final class SearchLayout$SearchAdapter extends CursorAdapter {

    static final String TYPE_HISTORY = "history";

    static final String TYPE_SUGGEST = "suggest";

    /**
     * Application context read once when the class loads; the inflater, the resolver and the super
     * constructor all use it.
     */
    private static final Context sContext = YJAApplication.getAppContext();

    /**
     * Type of the cursor now shown; it starts null, so bindView sets no icon until a typed cursor
     * arrives.
     */
    String mType;

    /**
     * Weak keys, so a cursor that never reaches changeCursor is not held here. Synchronized
     * because puts come from the filter's worker thread and removes come from the UI thread.
     */
    private final Map<Cursor, String> mCursorTypes = Collections.synchronizedMap(new WeakHashMap<Cursor, String>());

    private final SearchLayout$DummyCursor mDummyCursor = new SearchLayout$DummyCursor();

    private CharSequence mConstraint = null;

    private final Uri mProviderUrl = YJASearchProvider.URL_SEARCH;

    private final LayoutInflater mInflater = LayoutInflater.from(sContext);

    private final ContentResolver mResolver = sContext.getContentResolver();

    private final View.OnClickListener mOnClickListener;

    private final boolean mIsEnabledHistory;

    private final boolean mIsEnabledSuggest;

    /**
     * コンストラクタ
     *
     * @param cursor
     */
    public SearchLayout$SearchAdapter(Cursor cursor, View.OnClickListener onClickListener, boolean isHistory, boolean isSuggest) {
        super(sContext, cursor);
        mOnClickListener = onClickListener;
        mIsEnabledHistory = isHistory;
        mIsEnabledSuggest = isSuggest;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.slide_search_panel_history_item,
                parent, false);
        View select = view.findViewById(R.id.chg_page_search_history_item_select);

        // One listener serves both views; SearchLayout.onClick tells them apart by view id.
        view.setOnClickListener(mOnClickListener);
        select.setOnClickListener(mOnClickListener);

        String query = cursor.getString(1);
        view.setTag(query);
        select.setTag(query);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txt = (TextView) view.findViewById(R.id.chg_page_search_history_text);
        View select = view.findViewById(R.id.chg_page_search_history_item_select);

        String query = cursor.getString(1);
        txt.setText(query);
        ImageView img = (ImageView) view.findViewById(R.id.chg_page_search_history_image);

        //画像タイプのリソース設定
        if (TYPE_SUGGEST.equals(mType)) {
            img.setImageResource(R.drawable.sbox_ic_suggests_sel);
        } else if (TYPE_HISTORY.equals(mType)) {
            img.setImageResource(R.drawable.sbox_ic_history_sel);
        }

        view.setTag(query);
        select.setTag(query);
    }

    @Override
    public String convertToString(Cursor cursor) {
        // The dummy cursor yields null; any other cursor yields its current row's query text.
        return (cursor instanceof SearchLayout$DummyCursor) ? null : cursor.getString(1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor ret = null;
        // Only the empty-text history branch changes this default, so a cursor from a
        // FilterQueryProvider is recorded as a suggest cursor.
        String type = TYPE_SUGGEST;

        if (getFilterQueryProvider() != null) {
            ret = getFilterQueryProvider().runQuery(constraint);
        } else if (TextUtils.isEmpty(constraint)) {
            if (mIsEnabledHistory) {
                type = TYPE_HISTORY;
                ret = YJADataSearchHistory.getSearchHistory(sContext);
            }
        } else if (mProviderUrl != null && mIsEnabledSuggest) {
            ret = mResolver.query(mProviderUrl, null, null, new String[] {
                constraint.toString()
            }, null);
        }
        // A null result gets no map entry, so changeCursor(null) keeps the previous mType.
        if (ret != null) {
            mCursorTypes.put(ret, type);
        }
        return ret;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Removed, not just read, so each entry is consumed once and the map does not grow.
        String type = (cursor != null) ? mCursorTypes.remove(cursor) : null;
        if (type != null) {
            mType = type;
        }
        super.changeCursor(cursor);
    }

    /**
     * The filter runs asynchronously, so notifyDataSetChanged tells observers about the cursor
     * that is still current, before the new result arrives.
     */
    public void setFilter(final CharSequence constraint) {
        getFilter().filter(constraint);
        mConstraint = constraint;
        notifyDataSetChanged();
    }
}
