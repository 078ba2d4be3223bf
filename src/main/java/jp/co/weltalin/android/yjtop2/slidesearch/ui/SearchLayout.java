/*
 * Implements a search panel view: a text field whose edits drive a suggestion and history list,
 * five toggle buttons that choose which search host the query goes to, and controls to clear the
 * text, pick a list row or delete all history. Each text change is posted to a background looper
 * as FilterTask. That task posts FilterViewUpdate back to the UI handler, which shows or hides the
 * erase button, resets the cursor when the field switches between empty and non-empty, and re-runs
 * the adapter's filter. The Enter key or a row tap calls performSearch. It stores the trimmed word
 * in history on the background looper and passes an encoded URL to the SlideSearchLayout instance.
 * Views and the adapter are wired in onAttachedToWindow, and most handlers use those fields.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.UnsupportedEncodingException;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class SearchLayout extends RelativeLayout implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = SearchLayout.class.getSimpleName();

    private ToggleButton mBtnWeb;
    private ToggleButton mBtnImage;
    private ToggleButton mBtnVideo;
    private ToggleButton mBtnChie;
    private ToggleButton mBtnRealtime;
    public EditText mEdtSearch;
    ListView mLstSuggest;
    TextView mBtnDelete;
    ImageButton mBtnErase;
    private LinearLayout mFrame;

    private SlideSearchLayout mSlideSearchLayout = null;

    /**
     * Base host set by the toggle buttons in onClick; starts on the first toggle's host.
     */
    private String mUrl = "http://search.weltalin.co.jp/search?";
    /**
     * The %s is filled with an empty string, so this is fixed text ending in "p=", and the encoded
     * word is appended after it.
     */
    private final String mFr = String.format("ei=UTF-8&fr=yjapp_tab_slide%s&p=", "");

    /**
     * FilterTask and AddHistoryTask both run here, one at a time in post order, on the shared
     * background looper.
     */
    private final Handler mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());

    /**
     * Whether the text was empty at the last FilterViewUpdate; starts true to match an empty
     * field.
     */
    boolean mIsEmptyPrevious = true;
    /**
     * Bound to the looper of the thread that constructs the view; FilterTask posts its view
     * updates here.
     */
    final Handler mHandler = new Handler();

    /**
     * Flags applied at the last setAdapterView call. They start false, so the first call with
     * either preference on rebuilds the adapter.
     */
    private boolean mIsHistory = false;
    private boolean mIsSuggest = false;

    Context mContext = null;

    /**
     * プリファレンス
     */
    final static YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /**
     * リスト表示のアダプタ
     */
    SearchLayout$SearchAdapter mAdapter;

    public SearchLayout(Context context) {
        super(context);
        mContext = context;
    }

    public SearchLayout(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public SearchLayout(Context context, AttributeSet attr, int e) {
        super(context, attr, e);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Cached for performSearch, which fetches it again if this is still null.
        mSlideSearchLayout = SlideSearchLayout.getInstance(mContext);

        mFrame = (LinearLayout) findViewById(R.id.layout_frame);
        mEdtSearch = (EditText) findViewById(R.id.txtApSearch);
        mBtnWeb = (ToggleButton) findViewById(R.id.sliding_searchpanel_web);
        mBtnImage = (ToggleButton) findViewById(R.id.sliding_searchpanel_image);
        mBtnVideo = (ToggleButton) findViewById(R.id.sliding_searchpanel_video);
        mBtnChie = (ToggleButton) findViewById(R.id.sliding_searchpanel_chiebukuro);
        mBtnRealtime = (ToggleButton) findViewById(R.id.sliding_searchpanel_realtime);
        mBtnErase = (ImageButton) findViewById(R.id.chgMnView5_imgSearchCancel);
        mLstSuggest = (ListView) findViewById(R.id.sliding_listview_suggest);
        mLstSuggest.setSelector(R.drawable.bg_component_selector);
        mBtnDelete = (TextView) findViewById(R.id.sliding_btn_delete);
        mBtnDelete.setOnClickListener(this);
        mBtnDelete.setVisibility(View.GONE);

        mBtnWeb.setOnClickListener(this);
        mBtnImage.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
        mBtnChie.setOnClickListener(this);
        mBtnRealtime.setOnClickListener(this);
        mFrame.setOnClickListener(this);
        mBtnErase.setOnClickListener(this);

        mLstSuggest.setOnItemClickListener(this);
        // Removing first keeps a single registration when the view is attached again.
        mEdtSearch.removeTextChangedListener(this);
        mEdtSearch.addTextChangedListener(this);

        mBtnErase.setVisibility(View.INVISIBLE);

        // The adapter survives detach and re-attach. mIsHistory and mIsSuggest are not updated
        // here, so the next setAdapterView compares against false and rebuilds if either
        // preference is on.
        if (mAdapter == null) {
            boolean isHistory = sPref.getSearchHistoryEnabled();
            boolean isSuggest = sPref.getSearchSuggestEnabled();
            mAdapter = new SearchLayout$SearchAdapter(null, this, isHistory, isSuggest);
            mAdapter.registerDataSetObserver(new HistoryHeaderObserver(this));
            mLstSuggest.setAdapter(mAdapter);
        }

        // Touching the list hides the keyboard; onTouch returns false so the list still handles
        // the touch.
        mLstSuggest.setOnTouchListener(new KeyboardHidingTouchListener(this));
    }

    @Override
    public void onItemClick(AdapterView lst, View view, int pos, long id) {

        SearchLayout$SearchAdapter adapter = (SearchLayout$SearchAdapter) mLstSuggest.getAdapter();
        Cursor cursor = adapter.getCursor();

        if (cursor == null) {
            return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering is not done inline: each change queues a FilterTask, and tasks reach the UI in
        // the order of the edits.
        mBackgroundHandler.post(new FilterTask(this, s));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        // Only key-up is handled. Enter on key-down goes to the default dispatch, and Enter on
        // key-up searches and returns true without calling super.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            ret = super.dispatchKeyEvent(event);
            return ret;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER: {
                String word = mEdtSearch.getText().toString();
                performSearch(word);
                break;
            }

            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }

    /**
     * History gets the trimmed word, while the URL encodes the untrimmed one. Example: " cat "
     * stores "cat" and appends "+cat+", because URLEncoder turns spaces into '+'.
     */
    private void performSearch(final String word) {
        String key = YStringUtils.trim(word);

        if (!TextUtils.isEmpty(key)) {
            // Skips blank input, so whitespace-only searches are sent but never stored.
            mBackgroundHandler.post(new AddHistoryTask(this, key));
        }

        String tmp = "";
        try {
            tmp = java.net.URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // Falls back to the one-argument overload, which uses the platform default encoding.
            tmp = java.net.URLEncoder.encode(word);
        }
        String queries = mUrl + mFr + tmp;

        // Covers a call made before onAttachedToWindow has set the field.
        if (mSlideSearchLayout == null) {
            mSlideSearchLayout = SlideSearchLayout.getInstance(mContext);
        }
        mSlideSearchLayout.toBrowse(queries, word);
    }

    /**
     * SoftInputの表示
     */
    public void showSoftInput() {
        if (mEdtSearch != null) {
            InputMethodManager imeManager
                = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imeManager.showSoftInput(mEdtSearch, 0);
            String query = mEdtSearch.getText().toString();

            if (!TextUtils.isEmpty(query)) {

                // Appends a space after a non-blank last character so new typing starts a new
                // word: "cat" becomes "cat ", and "cat " is left unchanged.
                if (!Character.isWhitespace(Character.valueOf(query.charAt(query.length() - 1)))) {
                    query = query + " ";
                }
                mEdtSearch.setText(query);
                mEdtSearch.setSelection(query.length());
            }
        }
    }

    /**
     * 検索文字列の設定
     *
     * @param str
     */
    public void setSearchQuery(String str) {
        if (mEdtSearch != null) {
            mEdtSearch.setText(str);
        }
    }

    public void setAdapterView(String query) {
        boolean isHistory = sPref.getSearchHistoryEnabled();
        boolean isSuggest = sPref.getSearchSuggestEnabled();
        // The adapter is rebuilt only when a preference changed since the last call. If the list
        // is not inflated yet, no adapter is built, but the flags are still recorded below.
        if (mIsHistory != isHistory || mIsSuggest != isSuggest) {
            if (null != mLstSuggest) {
                mAdapter = new SearchLayout$SearchAdapter(null, SearchLayout.this, isHistory, isSuggest);
                mAdapter.registerDataSetObserver(new HistoryHeaderObserver(this));
                mLstSuggest.setAdapter(mAdapter);
            }
        }
        if (null != mAdapter) {
            mAdapter.setFilter(query);
        }
        mIsHistory = isHistory;
        mIsSuggest = isSuggest;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.chgMnView5_imgSearchCancel) {
            // Clearing the text fires onTextChanged, and the queued FilterViewUpdate then hides
            // this button.
            mEdtSearch.setText(null);
        } else if (id == R.id.layout_frame) {
            // nop
        } else if (id == R.id.chg_page_search_history_item_select) {
            // Tag holds the row's query text from column 1; it gets the same trailing-space rule
            // as showSoftInput and fills the field, which starts a new filter.
            String txt = (String) v.getTag();

            if (!Character.isWhitespace(Character.valueOf(txt.charAt(txt.length() - 1)))) {
                txt = txt + " ";
            }
            mEdtSearch.setText(txt);
            mEdtSearch.setSelection(txt.length());
        } else if (id == R.id.chg_page_search_history_item) {
            // A tap on the row itself searches at once with the row's text.
            String word = (String) v.getTag();
            performSearch(word);
        } else if (id == R.id.sliding_btn_delete) {
            YJADataSearchHistory.deleteAll();
            // Re-filters with empty text, so the list reloads from the now-empty history, or gets
            // no cursor if history is off.
            mAdapter.getFilter().filter("");
       } else {
            // Any other id is treated as one of the five toggles. All are unchecked and the
            // clicked one is checked, so exactly one stays on even when the user taps the one
            // already on.
            mBtnWeb.setChecked(false);
            mBtnImage.setChecked(false);
            mBtnVideo.setChecked(false);
            mBtnChie.setChecked(false);
            mBtnRealtime.setChecked(false);

            ((ToggleButton) v).setChecked(true);

            if (id == R.id.sliding_searchpanel_web) {
                mUrl = "http://search.weltalin.co.jp/search?";
            } else if (id == R.id.sliding_searchpanel_image) {
                mUrl = "http://image.search.weltalin.co.jp/search?";
            } else if (id == R.id.sliding_searchpanel_video) {
                mUrl = "http://video.search.weltalin.co.jp/search?";
            } else if (id == R.id.sliding_searchpanel_chiebukuro) {
                mUrl = "http://chiebukuro.search.weltalin.co.jp/search?";
            } else if (id == R.id.sliding_searchpanel_realtime) {
                mUrl = "http://realtime.search.weltalin.co.jp/search?";
            }

            // Setting the same text again fires onTextChanged, which re-runs the filter, and moves
            // the cursor to the end.
            String str = mEdtSearch.getText().toString();
            mEdtSearch.setText(str);
            mEdtSearch.setSelection(str.length());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read again for the new configuration; getDimension returns pixels, hence COMPLEX_UNIT_PX
        // below.
        float defaultSerachTabStringSize = getResources().getDimension(R.dimen.ap_search_wdt_size);

        mBtnWeb.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSerachTabStringSize);
        mBtnImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSerachTabStringSize);
        mBtnVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSerachTabStringSize);
        mBtnChie.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSerachTabStringSize);
        mBtnRealtime.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSerachTabStringSize);
    }

    static class HistoryHeaderObserver extends DataSetObserver {

        final SearchLayout mLayout;

        HistoryHeaderObserver(SearchLayout layout)
        {
            mLayout = layout;
        }

        @Override
        public void onChanged()
        {
            boolean hideDelete;
            byte headerVisibility;
            // The delete button shows only when there are rows and the type is not TYPE_SUGGEST.
            // Example: 3 history rows show both the delete button and the header; 3 suggest rows
            // show the header only; 0 rows hide both.
            if (mLayout.mAdapter.mType != SearchLayout$SearchAdapter.TYPE_SUGGEST && mLayout.mAdapter.getCount() != 0)
                hideDelete = false;
            else
                hideDelete = true;
            mLayout.mBtnDelete.setVisibility(hideDelete != false ? View.GONE : View.VISIBLE);
            if(0 < mLayout.mAdapter.getCount()) {
                headerVisibility = View.VISIBLE;
            } else {
                headerVisibility = View.GONE;
            }
            mLayout.findViewById(R.id.sliding_searchpanel_history_header).setVisibility(headerVisibility);
        }
    }

    static class KeyboardHidingTouchListener
      implements android.view.View.OnTouchListener
    {

        final SearchLayout mLayout;

        KeyboardHidingTouchListener(SearchLayout layout)
        {
            mLayout = layout;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            ((InputMethodManager)mLayout.mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mLayout.mEdtSearch.getWindowToken(), 0);
            return false;
        }
    }

    static class FilterTask
      implements Runnable
    {

        final CharSequence mSequence;

        final SearchLayout mLayout;

        FilterTask(SearchLayout layout, CharSequence sequence)
        {
            mLayout = layout;
            mSequence = sequence;
        }

        @Override
        public void run()
        {
            // Only the emptiness check runs on the background looper; everything that touches
            // views is posted back to the UI handler.
            final boolean isEmpty = mSequence.length() == 0;
            mLayout.mHandler.post(new FilterViewUpdate(this, isEmpty));
        }
    }

    static class FilterViewUpdate
      implements Runnable
    {

        final FilterTask mOuter;

        final boolean mIsEmpty;

        FilterViewUpdate(FilterTask outer, boolean isEmpty)
        {
            mOuter = outer;
            mIsEmpty = isEmpty;
        }

        @Override
        public void run()
        {
            // The cursor is dropped only when the field switches between empty and non-empty. This
            // way rows of the other kind, history or suggest, vanish before the new filter result
            // arrives.
            if(mIsEmpty != mOuter.mLayout.mIsEmptyPrevious) {
                mOuter.mLayout.mAdapter.changeCursor(null);
            }
            mOuter.mLayout.mIsEmptyPrevious = mIsEmpty;

            if (mIsEmpty) {
                mOuter.mLayout.mBtnErase.setVisibility(View.INVISIBLE);
            } else {
                mOuter.mLayout.mBtnErase.setVisibility(View.VISIBLE);
            }

            mOuter.mLayout.mLstSuggest.setAdapter(mOuter.mLayout.mAdapter);
            // Filters with the text captured at the change, so each queued update applies its own
            // snapshot in order.
            mOuter.mLayout.mAdapter.setFilter(mOuter.mSequence);
        }
    }

    static class AddHistoryTask
      implements Runnable
    {

        final String word;

        final SearchLayout  searchLayout;

        AddHistoryTask(SearchLayout searchLayout, String s)
        {
            this.searchLayout = searchLayout;
            this.word = s;
        }

        @Override
        public void run()
        {
            // The preference is checked when the task runs, so turning history off before this
            // runs prevents the write.
            if (SearchLayout.sPref.getSearchHistoryEnabled()) {
                YJADataSearchHistory.addWord(this.searchLayout.mContext, this.word);
            }
        }
    }
}
