/*
 * Shows a search box with a list under it: saved search history when the box is empty, and
 * suggestions from a content provider while text is typed. A search builds a URL from the current
 * search type, some tracking parameters and the typed word, then opens it in the tab browser and
 * finishes. Typing flows through onTextChanged into SearchApadter.setFilter, whose background
 * query picks history or suggestions. Taps on rows go through updateSearchParams before the box is
 * filled or a search runs. The list footer holds the slide-search opt-in controls; opting in waits
 * on a broadcast receiver while a progress dialog is shown.
 */
package jp.co.weltalin.android.yjtop.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop2.recognizer.YJVoiceHelper;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

/**
 * Listens to the search box text, to the buttons, to taps on the delete-history row and to changes
 * of the vertical search type tab.
 */
public class YJASearchActivity extends YJAAdSdkActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, YJAVerticalSearchLayout.OnSwitchTypeListener {
    private static final String TAG = YJASearchActivity.class.getSimpleName();
    //遷移元
    public static final int FROM_TOP = 0;
    /**
     * The source constants are consecutive, 0 to 6. They travel as EXTRA_FROM, and onCreate maps
     * each one to a section tag, an fr parameter and a signal URL.
     */
    public static final int FROM_BROWSER = FROM_TOP + 1;
    public static final int FROM_LONG_PRESS = FROM_BROWSER + 1;
    public static final int FROM_TOP_PAGE2 = FROM_LONG_PRESS + 1;
    public static final int FROM_GLOBAL_SEARCH_INTENT = FROM_TOP_PAGE2 + 1;
    public static final int FROM_WEB_CACHE = FROM_GLOBAL_SEARCH_INTENT + 1;
    public static final int FROM_UNITY_SEARCH = FROM_WEB_CACHE + 1;
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_VOICE = "extra_voice";
    private static final String EXTRA_WORD = "extra_word";
    private static final String EXTRA_TYPE = "extra_type";
    /**
     * oq is the text typed before the first pick and aq is the 0-based suggest index. For example,
     * typing "ab" and then picking the second suggestion gives "oq=ab&aq=1&".
     */
    private static final String SEARCH_REQUIRED_PARAMS = "oq=%s&aq=%s&";
    /**
     * Appended only when a history row was picked, which is when mHaq no longer holds
     * SEARCH_HISTORY_NOT_USED.
     */
    private static final String SEARCH_HISTORY_PARAMS = "haq=%s&";
    private static final int SEARCH_SUGGEST_DEFAULT = -1;
    private static final int SEARCH_HISTORY_NOT_USED = Integer.MIN_VALUE;

    /**
     * URLEncoder turns spaces into '+', and this pattern and its replacement turn them into %20,
     * so "a b" becomes "a+b" and then "a%20b". The pattern escapes '+' because replaceAll takes a
     * regex.
     */
    private static final String SEARCH_WORD_REPLACE_FROM = "\\+";
    private static final String SEARCH_WORD_REPLACE_TO = "%20";
    /**
     * The remainder is made non-negative, so the value lies between 0 and 254.
     */
    public static final int REQ_CODE = Math.abs(YJASearchActivity.class.hashCode() % 255);
    /**
     * Holds one action, which the receiver checks through getAction(0). The receiver is registered
     * with this filter only while an opt-in is pending.
     */
    static final IntentFilter REQUEST_FILTER = new IntentFilter("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED");
    /**
     * Section tag passed to the sensor search event. It is set per entry source, cleared in onStop
     * and restored in onStart through mStoppedSec.
     */
    String mSec;
    private String mStoppedSec;
    private String mSlk;
    /**
     * Row position sent with the search event: "a" or "h" plus the 1-based position, such as "a3",
     * or "NULL" when Enter started the search.
     */
    String mPos;
    /**
     * Format string for the search-app signal. Only the FROM_TOP, FROM_BROWSER and
     * FROM_UNITY_SEARCH branches set it; for other sources it stays null and is passed on as is.
     */
    String mSrdUrl;
    /**
     * Base URL for the selected search type. onCreate and onSwitch change it, and performSearch,
     * setSlk and the voice helper read it.
     */
    private String mUrl = "http://search.weltalin.co.jp/search?";
    /**
     * Default fr parameter with an empty distribution code, used until the background task in
     * onCreate replaces it.
     */
    String mFr = String.format("ei=UTF-8&fr=yjapp2_and%s&p=", "");
    private String mOq = "";
    /**
     * mHaq, mAq and usedCompletion are reset together by resetSearchParams and feed
     * createSearchParamsURL.
     */
    private int mHaq = Integer.MIN_VALUE;
    private int mAq = -1;
    private boolean usedCompletion = false;
    SearchApadter mAdapter;
    /**
     * Posts to a shared background looper; this class uses it for history writes and for the
     * entry-source setup.
     */
    private Handler mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());
    /**
     * Runs on the main thread. MSG_SEARCH reads the box text at the time the message is handled,
     * not when it was sent.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    String searchWord = mEdtSearch.getText().toString();
                    performSearch(searchWord);
                    break;
            }
        }

    };
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    /**
     * Acts only on BUTTON1, the confirm button of the opt-out dialog. It starts the opt-out
     * service action, sends two signals and unchecks the box; any other button just closes the
     * dialog.
     */
    DialogInterface.OnClickListener mOnDialogClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON1:
                    final Intent service = new Intent(getApplicationContext(), SlideSearchService.class);
                    service.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTOUT");
                    startService(service);

                    YJASrdService.sendRdsigSlideSerchOptOut(2);
                    YJASrdService.sendRdsigSlideSerchNotMove();
                    mChkSlideSearch.setChecked(false);

                    break;
            }
        }
    };
    /**
     * Shared by list rows, their history containers and the two footer layouts; the view id
     * decides the branch.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            // The history container's tag is the word, and its parent row's tag is the
            // SearchWordInfo from bindView. This branch fills the box for further editing instead
            // of searching.
            if (id == R.id.history) {
                ViewGroup containerView = (ViewGroup) v.getParent();
                SearchWordInfo info = (SearchWordInfo) containerView.getTag();
                updateSearchParams(info);
                String word = (String) v.getTag();
                // A trailing space is added so the user can type the next word at once; the word
                // must not be empty, because charAt(length - 1) would throw.
                if (!Character.isWhitespace(word.charAt(word.length() - 1))) {
                    word += " ";
                }
                mEdtSearch.setText(word);
                mEdtSearch.setSelection(word.length());
            } else if (id == R.id.layout_suggest_slide_search_opt_in) {
                YJATabBrowserActivity2.startSlideSearchOptIn(YJASearchActivity.this, 3);
            } else if (id == R.id.layout_change_slide_search_opt_in_out) {
                // Opting out asks for confirmation first. Opting in sets the preference at once,
                // registers mReciever, shows a progress dialog and starts the service; the
                // receiver later checks the box and closes the dialog.
                if (sPref.isSlideSearchEnable()) {
                    // 解除する場合はダイアログを出してユーザーに本当にOptOutして良いか効く
                    final Resources res = getResources();
                    YJADialogUtils.createAlertConfirmDialog(YJASearchActivity.this, res.getString(R.string.slide_search_opt_out_dialog_msg), R.string.yes, mOnDialogClickListener, mOnDialogClickListener).show();
                } else {
                    final Intent service = new Intent(getApplicationContext(), SlideSearchService.class);
                    sPref.setSlideSearchEnable(true);
                    YJASearchActivity.this.registerReceiver(mReciever, REQUEST_FILTER);
                    // Progress出しておく
                    showProgressDialog();
                    service.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTIN");
                    startService(service);

                    YJASrdService.sendRdsigSlideSerchOptIn(4);
                }
            }
             else  {
                // Row click: the tag is the SearchWordInfo set in bindView. If the type is neither
                // value, slk stays null and string concatenation gives "null" plus the position.
                SearchWordInfo info = (SearchWordInfo) v.getTag();
                updateSearchParams(info);
                String slk = null;
                if ("suggest".equals(info.type)) {
                    slk = "a";
                } else if ("history".equals(info.type)) {
                    slk = "h";
                }
                mPos = slk + String.valueOf(info.position);
                performSearch(info.word);
                // Removes the footer after starting the search, because performSearch does not
                // remove it itself.
                removeListFooter();
            }
        }
    };

    EditText mEdtSearch;
    ImageButton mBtnErase;
    private ListView mLstSuggest;
    private View mLstFooter;
    private YJAVerticalSearchLayout mVerticalSearch;

    ProgressDialog mProgressDialog = null;
    private RelativeLayout mLayoutSuggestSlideSearch;
    private RelativeLayout mLayoutChangeSlideSearch;
    CheckBox mChkSlideSearch;
    BroadcastReceiver mReciever;
    private SmartSensorManager mSmartSensorManager;
    private YJVoiceHelper mYJVoiceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // The sensor manager starts and ends its session in onStart and onStop, and performSearch
        // reports each search to it.
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the layout cannot be inflated, the activity shows a toast and finishes before any
        // field is set up.
        try {
            setContentView(R.layout.yjasearch);
        } catch (Exception e) {
            ToastUtil.showOnCreateError(this.getApplicationContext());
            finish();
            return;
        }

        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mEdtSearch.setOnClickListener(this);
        mEdtSearch.addTextChangedListener(this);
        mBtnErase = (ImageButton) findViewById(R.id.btnErase);
        mBtnErase.setOnClickListener(this);
        mBtnErase.setVisibility(View.INVISIBLE);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        mVerticalSearch = (YJAVerticalSearchLayout) findViewById(R.id.vertical_search);
        mVerticalSearch.setOnSwitchTypeListener(this);
        mLstSuggest = (ListView) findViewById(R.id.lstSuggest);
        mLstSuggest.setSelector(R.drawable.list_selector_common);
        mLstSuggest.setOnItemClickListener(this);
        // Adding the footer before setAdapter makes the list wrap the adapter in a
        // HeaderViewListAdapter, and onItemClick casts to that type. Older platform versions also
        // reject footers added after setAdapter.
        addListFooter();

        Button btnVoice = (Button) findViewById(R.id.btnVoice);
        btnVoice.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        // The voice button depends on a preference and is left disabled when voice search is
        // turned off.
        btnVoice.setEnabled(sPref.getSearchVoiceEnabled());

        final boolean isEnabledHistory = sPref.getSearchHistoryEnabled();
        final boolean isEnabledSuggest = sPref.getSearchSuggestEnabled();
        // Starts with no cursor. The history and suggest switches are read once here, so changes
        // to the preferences apply only to a new instance.
        mAdapter = new SearchApadter(null, mOnClickListener, isEnabledHistory, isEnabledSuggest);
        mLstSuggest.setAdapter(mAdapter);

		// Touching the list hides the keyboard. Returning false lets the list still scroll and
		// handle clicks.
		mLstSuggest.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0);
				return false;
			}
		});

        // Maps the entry source on the background looper. The fields it writes are read later by
        // performSearch and onClick, and the page-view count is sent from here.
        mBackgroundHandler.post(new Runnable() {

            @Override
            public void run() {

                YJADistribusionUtils dbUtils = new YJADistribusionUtils();
                final String fr = dbUtils.getFrCode("-");
                final int from = intent.getIntExtra(EXTRA_FROM, FROM_TOP);
                String adfurl = null;
                // FROM_TOP_PAGE2 leaves mSec unset, and only three sources set mSrdUrl. A source
                // value not listed keeps every default and sends no page-view count.
                switch (from) {
                    case FROM_TOP: {
                        mSec = "search";
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and%s&p=", fr);
                        adfurl = "2080178922";
                        mSrdUrl = "http://srd.yahoo.jp/yja/yj_app/android/s/app/%s";
                    }
                        break;

                    case FROM_BROWSER: {
                        mSec = "sbox";
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_wv%s&p=", fr);
                        adfurl = "2080178924";
                        mSrdUrl = "http://srd.yahoo.jp/yja/yj_app/android/s/web/%s";
                    }
                        break;

                    case FROM_LONG_PRESS: {
                        mSec = "lpres";
                        // Unlike the other sources, the distribution code is not appended for a
                        // long press.
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_hd&p=");
                        adfurl = "2080178922";
                    }
                        break;

                    case FROM_TOP_PAGE2: {
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_hp2%s&p=", fr);
                        adfurl = "2080178923";
                    }
                        break;

                    case FROM_GLOBAL_SEARCH_INTENT: {
                        mSec = "global";
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_gwd%s&p=", fr);
                        adfurl = "2080178922";
                    }
                        break;
                    case FROM_WEB_CACHE: {
                        mSec = "topics";
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_wvc%s&p=", fr);
                        adfurl = "2080258973";
                    }
                        break;
                    case FROM_UNITY_SEARCH:{
                        mSec = "sbox";
                        mFr = String.format("ei=UTF-8&fr=yjapp2_and_wv%s&p=", fr);
                        adfurl = "2080283072";
                        mSrdUrl = "http://srd.yahoo.jp/yja/yj_app/android/s/web/%s";
                    }
                    default:
                        break;
                }
                // The page-view count is sent only when a source branch chose an id.
                if (!TextUtils.isEmpty(adfurl)) {
                    YJAAdSdkUtil.sendPvCount(adfurl);
                }
            }
        });

        // With EXTRA_VOICE set, recognition starts right away, using the mUrl value that is
        // current at that point.
        final boolean extra_voice = intent.getBooleanExtra(EXTRA_VOICE, false);
        if (extra_voice) {
            // 音声認識へ以降
            startRecognization();
        }

        // Type 1 is used when no type is passed, and the plain web search URL is used when the
        // type has no base URL. onSwitch applies the same rule.
        int type = intent.getIntExtra(EXTRA_TYPE, 1);
        // Selects the tab without going through onSwitch, so the lines below set mUrl for the
        // initial type themselves.
        mVerticalSearch.check(type);
        String baseUrl = YJASearchUtils.findBaseUrl(type);
        if (TextUtils.isEmpty(baseUrl)) {
            mUrl = "http://search.weltalin.co.jp/search?";
        } else {
            mUrl = baseUrl;
        }

        // Created here but registered only in the opt-in branch of mOnClickListener.
        mReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // The receiver is unregistered when the broadcast arrives, or at destroy.
                if (REQUEST_FILTER.getAction(0).equals(action)) {
                    mChkSlideSearch.setChecked(true);
                    // Unregisters itself after handling the broadcast. The try/catch in onDestroy
                    // covers a receiver that was never registered or is already unregistered.
                    YJASearchActivity.this.unregisterReceiver(mReciever);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        DialogUtil.dismissProgress(mProgressDialog);
                    }
                }
            }
        };
    }

    /**
     * 音声認識へと移行する。
     */
    private void startRecognization() {
        // The helper is created once and gets the current mUrl on every call, so a tab switch also
        // applies to voice search.
        if (mYJVoiceHelper == null) {
            mYJVoiceHelper = new YJVoiceHelper(this, mUrl);
        } else {
            mYJVoiceHelper.setSearchUrl(mUrl);
        }
        mYJVoiceHelper.startRecognization();
    }

    /**
     * SuggestListViewに配置しているクリックで表示される領域に関する表示の切り替え
     */
	private void changeSlideSearchVisibility() {
		// Once the slide-search suggestion has been shown, the opt-in/out row replaces it, and its
		// checkbox mirrors the stored preference.
		if (sPref.isSuggestSlideSearchShowed()) {
            mLayoutSuggestSlideSearch.setVisibility(View.GONE);
            mLayoutChangeSlideSearch.setVisibility(View.VISIBLE);
			final boolean isSlideSearchOptIn = sPref.isSlideSearchEnable();
			mChkSlideSearch.setChecked(isSlideSearchOptIn);
		} else {
            mLayoutSuggestSlideSearch.setVisibility(View.VISIBLE);
            mLayoutChangeSlideSearch.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Restores the section tag that onStop cleared, so searches after returning are still
        // tagged.
        if (mStoppedSec != null) {
            mSec = mStoppedSec;
        }
        mSmartSensorManager.startSession("search");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the box is reset to the intent's word, or to empty; setText
        // also triggers onTextChanged and a new filter.
        setSearchWord(getIntent().getStringExtra(EXTRA_WORD));

        changeSlideSearchVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // mSec is kept for onStart, while the link and position tags are simply cleared.
        mStoppedSec = mSec;
        mSec = null;
        mSlk = null;
        mPos = null;

        mSmartSensorManager.endSession();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any voice recognition in progress is cancelled whenever the activity leaves the
        // foreground.
        if (mYJVoiceHelper != null) {
            mYJVoiceHelper.cancelRecognization();
        }

        // The cursor is closed only when the activity is finishing, because a paused activity can
        // come back and still needs it; the fade-out pairs with the fade-in used by start.
        if (isFinishing()) {
            if (null != mAdapter) {
                Cursor cursor = mAdapter.getCursor();
                if (null != cursor) {
                    (cursor).close();
                }
                mAdapter.changeCursor(null);
            }
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onReceive may already have unregistered the receiver, and the catch handles that.
        if (mReciever != null) {
            try {
                unregisterReceiver(mReciever);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the stack trace is printed and the activity is
            // finished directly.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Showing the keyboard through a message posted to the main thread delays it until the
        // current focus change has finished.
        if (hasFocus && mEdtSearch == getCurrentFocus()) {
            new Handler() {
                public void dispatchMessage(android.os.Message msg) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEdtSearch, 0);
                    super.dispatchMessage(msg);
                };
            }.sendEmptyMessage(0);
        }
    }

    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        // Only the extra row at position == cursor count, the delete-history row added by
        // getCount, does anything. For example, with 5 history rows, position 5 deletes all
        // history and filtering with "" reloads the now empty list.
        SearchApadter adapter = (SearchApadter) ((HeaderViewListAdapter) mLstSuggest.getAdapter()).getWrappedAdapter();
        Cursor cursor = adapter.getCursor();
        if (cursor != null && cursor.getCount() == position) {
            removeListFooter();
            YJADataSearchHistory.deleteAll();
            adapter.getFilter().filter("");
        }
    }

    /**
     * The first pick captures the typed text as oq, and later picks keep it until
     * resetSearchParams runs. The 1-based row position becomes a 0-based index for aq or haq.
     */
    final void updateSearchParams(SearchWordInfo info) {
        if (!usedCompletion) {
            mOq = mEdtSearch.getText().toString();
            usedCompletion = true;
        }

        final int index = info.position - 1;

        if ("suggest".equals(info.type)) {
            mAq = index;
        } else if ("history".equals(info.type)) {
            mHaq = index;
        }
    }

    private String createSearchParamsURL() {
        // For example, typed "ab" and history row 3 give "oq=ab&aq=-1&haq=2&", because aq keeps
        // its default of -1 when no suggestion was picked.
        String params = String.format(SEARCH_REQUIRED_PARAMS, URLEncoder.encode(mOq), mAq);
        if (mHaq != SEARCH_HISTORY_NOT_USED) {
            params += String.format(SEARCH_HISTORY_PARAMS, mHaq);
        }
        return params;
    }

    /**
     * Called when the box becomes empty or the erase button is pressed, so the tracking parameters
     * describe only the current query.
     */
    private void resetSearchParams() {
        mOq = "";
        usedCompletion = false;
        mAq = SEARCH_SUGGEST_DEFAULT;
        mHaq = SEARCH_HISTORY_NOT_USED;
    }

    final void showProgressDialog() {
        // Creates a new dialog only when none is showing, so repeated opt-in taps do not stack
        // dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = DialogUtil.createProgress(this, R.string.waiting_for_response);
            mProgressDialog.show();
        }
    }

    final void addListFooter() {
        // すでに追加済みなら、追加しない
        if (mLstSuggest.getFooterViewsCount() > 0) {
            return;
        }
        mLstFooter = getLayoutInflater().inflate(R.layout.search_other, null);
        mLstSuggest.addFooterView(mLstFooter, null, true);

        // The footer views are looked up again and their listeners set again, then their
        // visibility is refreshed from the preferences.
        mLayoutSuggestSlideSearch = (RelativeLayout) findViewById(R.id.layout_suggest_slide_search_opt_in);
        mLayoutChangeSlideSearch = (RelativeLayout) findViewById(R.id.layout_change_slide_search_opt_in_out);
        mChkSlideSearch = (CheckBox) findViewById(R.id.slide_search_checkbox);

        mLayoutSuggestSlideSearch.setOnClickListener(mOnClickListener);
        mLayoutChangeSlideSearch.setOnClickListener(mOnClickListener);

        changeSlideSearchVisibility();
    }

    final void removeListFooter() {
        // Safe to call when there is no footer; the list itself is left unchanged then.
        if (mLstSuggest.getFooterViewsCount() >= 1) {
            mLstSuggest.removeFooterView(mLstFooter);
        }
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btnSearch) {
            // The search button uses the raw box text, so mPos keeps whatever value it had.
            performSearch(getSearchWord());
        } else if (id == R.id.btnCancel) {
            close();
        } else if (id == R.id.btnVoice) {
            // Sends the voice-search signal with the mSrdUrl chosen for the entry source, then
            // starts recognition.
            YJASrdService.sendSrdSearchApp(mSrdUrl, "go*vs");
            startRecognization();
        } else if (id == R.id.btnErase) {
            // Clearing the text also calls onTextChanged with empty text, which resets the
            // parameters again and brings back the history list and the footer.
            resetSearchParams();
            mEdtSearch.setText(null);
        }
    }

    public void onSwitch(int type) {
        // A type with no base URL falls back to the default web search URL, the same rule as in
        // onCreate.
        mUrl = YJASearchUtils.findBaseUrl(type);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "http://search.weltalin.co.jp/search?";
        }
    }

    private void close() {
        // Guards against calling finish twice, for example from the cancel button and the menu
        // together.
        if (isFinishing()) {
            return;
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menuClose) {
            close();
        }
        // Returns true for every menu item, including ones that have no handler.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is handled only on key up, and the event is consumed. The key-down event and all
        // other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    YJASrdService.sendSrdSearchApp(mSrdUrl, "go*key");
                    String searchWord = mEdtSearch.getText().toString();
                    mPos = "NULL";
                    performSearch(searchWord);
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void postPerformSearch() {
        // Goes through mHandler so that the search runs on the main thread with the box text
        // current at that time.
        mHandler.sendEmptyMessage(MSG_SEARCH);
    }

    final void performSearch(final String str) {
        // Only a word that is non-blank after trimming goes into history, and only while the
        // history preference is on. The search below runs with the untrimmed text either way.
        final String trimedStr = YStringUtils.trim(str);
        if (!TextUtils.isEmpty(trimedStr)) {
            mBackgroundHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (sPref.getSearchHistoryEnabled()) {
                        YJADataSearchHistory.addWord(getApplicationContext(), trimedStr);
                    }
                }
            });
        }

        // The search type is worked out from mUrl before the sensor event so the event carries it.
        setSlk();
        mSmartSensorManager.searchEvent(mSec, mSlk, mPos, str);

        // Encodes the word with spaces as %20, using the rule on SEARCH_WORD_REPLACE_FROM.
        final String searchWord = URLEncoder.encode(str).replaceAll(SEARCH_WORD_REPLACE_FROM, SEARCH_WORD_REPLACE_TO);
        // Joins the base URL, then the tracking parameters, then mFr ending in "p=", then the
        // encoded word, so the word is always the last parameter.
        final StringBuilder sb = new StringBuilder(mUrl).append(createSearchParamsURL()).append(mFr).append(searchWord);
        YJATabBrowserActivity2.start(this, sb.toString());
        // RESULT_FIRST_USER tells the caller, which used startActivityForResult with REQ_CODE,
        // that a search was started.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private String getSearchWord() {
        return mEdtSearch.getText().toString();
    }

    private void setSearchWord(String word) {
        // A null or empty word becomes "", so setSelection always gets a valid length.
        word = TextUtils.isEmpty(word) ? "" : word;
        mEdtSearch.setText(word);
        mEdtSearch.setSelection(word.length());
    }

    private void setSlk() {
        // Maps each known base URL to a short type tag. An unknown URL leaves mSlk as it was,
        // which after onStop is null.
        if ("http://search.weltalin.co.jp/search?".equals(mUrl)) {
            mSlk = "srch";
        } else if ("http://image.search.weltalin.co.jp/search?".equals(mUrl)) {
            mSlk = "isrch";
        } else if ("http://video.search.weltalin.co.jp/search?".equals(mUrl)) {
            mSlk = "video";
        } else if ("http://chiebukuro.search.weltalin.co.jp/search?".equals(mUrl)) {
            mSlk = "chie";
        } else if ("http://realtime.search.weltalin.co.jp/search?".equals(mUrl)) {
            mSlk = "rts";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.yjasearch, menu);
        return true;
    }

    /**
     * Whether the box was empty at the last handled change; a switch between empty and non-empty
     * clears the adapter's cursor.
     */
    boolean mIsEmptyPrevious = true;

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Clearing the box ends the current query, so the tracking parameters are reset at once on
        // the UI thread.
        if (TextUtils.isEmpty(s)) {
            resetSearchParams();
        }
        // The hop to the background looper and back keeps the UI update in order behind other
        // queued background work. The check uses s as it is when the background task runs.
        mBackgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                final boolean now = s.length() == 0;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (now != mIsEmptyPrevious) {
                            // Drops the old rows when switching between history and suggestions,
                            // so rows of one kind are not shown under the other's type.
                            mAdapter.changeCursor(null);
                        }
                        mIsEmptyPrevious = now;
                        // An empty box shows history with the footer and hides the erase button;
                        // typed text shows the erase button and removes the footer.
                        if (now) {
                            mBtnErase.setVisibility(View.INVISIBLE);
                            addListFooter();
                        } else {
                            mBtnErase.setVisibility(View.VISIBLE);
                            removeListFooter();
                        }
                        mAdapter.setFilter(s);
                    }
                });
            }
        });
    }

    private static final int MSG_SEARCH = 0;

    /**
     * mType is set by the background query and read in bindView to choose the icon and row type.
     * Column 1 of each cursor is taken as the word.
     */
    static final class SearchApadter extends CursorAdapter {
        private String mType;
        /**
         * The application context is used, so the adapter does not hold the activity.
         */
        private static final Context sContext = YJAApplication.getAppContext();
        /**
         * Returned by getItem for the delete-history row, so callers can tell it apart from real
         * rows.
         */
        private final DummyCursor mDummyCursor = new DummyCursor();
        private CharSequence mConstraint = null;
        private Uri mProviderUrl = YJASearchProvider.URL_SEARCH;
        private final LayoutInflater mInflater;
        private final ContentResolver mResolver;
        private final View.OnClickListener mOnClickListener;
        private final boolean mIsEnabledHistory;
        private final boolean mIsEnabledSuggest;

        public SearchApadter(final Cursor cursor, final View.OnClickListener onClickListener, final boolean isEnabledHistory, final boolean isEnabledSuggest) {
            super(sContext, cursor);
            mInflater = LayoutInflater.from(sContext);
            mResolver = sContext.getContentResolver();
            mOnClickListener = onClickListener;
            mIsEnabledHistory = isEnabledHistory;
            mIsEnabledSuggest = isEnabledSuggest;
        }

        /**
         * Both the row and its history container get the word as a tag here; bindView then
         * replaces the row's tag with a SearchWordInfo.
         */
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.search_list_item, parent, false);
            final View containerView = view.findViewById(R.id.history);
            view.setOnClickListener(mOnClickListener);
            containerView.setOnClickListener(mOnClickListener);

            final String word = cursor.getString(1);
            view.setTag(word);
            containerView.setTag(word);
            return view;
        }

        public void bindView(View view, Context context, Cursor cursor) {
            final TextView textView = (TextView) view.findViewById(R.id.txtSuggest);
            final View containerView = view.findViewById(R.id.history);

            final String word = cursor.getString(1);

            textView.setText(word);

            ImageView image = (ImageView) view.findViewById(R.id.iconSearch);

            if ("suggest".equals(mType)) {
                image.setImageResource(R.drawable.m2sch_ico_dic09);
            } else if ("history".equals(mType)) {
                image.setImageResource(R.drawable.m2sch_ico_dic01);
            }

            // A new SearchWordInfo is built on every bind, so a recycled row always carries the
            // position and type of the cursor row it shows.
            SearchWordInfo info = new SearchWordInfo();
            info.word = word;
            info.position = cursor.getPosition() + 1; // 先頭は1から
            info.type = mType;
            view.setTag(info);
            containerView.setTag(word);
        }

        public String convertToString(Cursor cursor) {
            // Returns null for the dummy row, so the delete row never supplies text.
            return cursor instanceof DummyCursor ? null : cursor.getString(1);
        }

        public Cursor runQueryOnBackgroundThread(CharSequence s) {
            Cursor cursor = null;
            // Checks in order: a custom query provider, then history for empty input while history
            // is on, then the suggest provider for typed text while suggest is on. With a switch
            // off, the result is null and the list is empty.
            mType = "suggest";
            if (getFilterQueryProvider() != null) {
                cursor = getFilterQueryProvider().runQuery(s);
            } else if (TextUtils.isEmpty(s)) {
                if (mIsEnabledHistory) {
                    mType = "history";
                    cursor = YJADataSearchHistory.getSearchHistory(sContext);
                }
            } else if (mProviderUrl != null && mIsEnabledSuggest) {
                // The typed text goes to the provider as the single selection argument.
                cursor = mResolver.query(mProviderUrl, null, null, new String[] { s.toString() }, null);
            }
            return cursor;
        }

        public int getCount() {
            int count = super.getCount();
            // Adds one row for "delete history" only when the constraint is empty and there are
            // rows, so 3 history rows give 4; typed text or an empty cursor adds none.
            return ((mConstraint == null || mConstraint.length() == 0) && count != 0) ? ++count : count;
        }

        public Object getItem(int position) {
            Cursor cursor = getCursor();
            if (null == cursor) {
                return null;
            }
            // Position == cursor count is the extra delete row and maps to mDummyCursor. Other
            // positions use the cursor.
            return (cursor.getCount() == position) ? mDummyCursor : super.getItem(position);
        }

        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Type 0 is a normal cursor row and type 1 is the delete row, so recycled views are never
         * reused across the two layouts.
         */
        public int getItemViewType(int position) {
            final Cursor cursor = getCursor();
            return null == cursor || cursor.getCount() != position ? 0 : 1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Cursor cursor = getCursor();
            // The delete row is built by getViewForDelete because the cursor has no row at that
            // position.
            return null == cursor ? super.getView(position, convertView, parent) : ((cursor.getCount() == position) ? getViewForDelete(position, convertView, parent) : super
                    .getView(position, convertView, parent));
        }

        private View getViewForDelete(int position, View convertView, ViewGroup parent) {
            // A recycled view of type 1 is already the delete label, so it is returned unchanged.
            if (null == convertView) {
                TextView textView = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                textView.setGravity(Gravity.CENTER);
                textView.setText(R.string.delete_history);
                textView.setTextColor(Color.BLACK);
                convertView = textView;
            }
            return convertView;
        }

        public void setFilter(CharSequence constraint) {
            // The filter runs asynchronously, while mConstraint is set at once, so getCount can
            // already count the delete row before the new cursor arrives.
            getFilter().filter(constraint);
            mConstraint = constraint;
            notifyDataSetChanged();
        }

    }

    /**
     * Has only an _ID column and no rows; it serves as a marker object, not as a data source.
     */
    static final class DummyCursor extends MatrixCursor {
        private static final String[] COLS = { BaseColumns._ID };

        public DummyCursor() {
            super(COLS);
        }
    }

    /**
     * 検索アクティビティの開始
     * 
     * @param activity 呼び出し元のActivity
     * @param from 呼び出し元を指定。 定数参照。
     */
    public static void start(Activity activity, int from) {
        // Uses REQ_CODE so the caller can recognise the result from performSearch. The fade-in
        // pairs with the fade-out in onPause.
        final Intent intent = new Intent(activity.getApplicationContext(), YJASearchActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * 検索アクティビティの開始
     * 
     * @param activity 呼び出し元のActivity
     * @param from 呼び出し元を指定。 定数参照。
     * @param type SearchLayoutで表示するtabタイプを指定。YJAVerticalSearchLayout参照。
     * @param word 検索ワードをセットする。
     */
    public static void start(Activity activity, int from, int type, String word) {
        // EXTRA_TYPE selects the initial search tab and base URL in onCreate, and EXTRA_WORD is
        // put in the box on every resume.
        final Intent intent = new Intent(activity.getApplicationContext(), YJASearchActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_WORD, word);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * 検索アクティビティの開始
     * 
     * @param activity 呼び出し元のActivity
     * @param from 呼び出し元を指定。 定数参照。
     * @param startVoice 音声認識を開始するかどうか。
     */
    public static void start(Activity activity, int from, boolean startVoice) {
        // With startVoice true, onCreate starts voice recognition right after the layout is set
        // up.
        final Intent intent = new Intent(activity.getApplicationContext(), YJASearchActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_VOICE, startVoice);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(android.R.anim.fade_in, 0);
    }
}
