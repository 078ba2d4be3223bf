/*
 * Runs a full-screen search box: the user picks a search category with toggle buttons, types or
 * speaks a query, and either submits it or taps a history or suggestion row, which opens the
 * results in the tab browser and finishes this activity for the caller. Each keystroke hops from
 * the text watcher to the background handler and back to the main handler, which toggles the erase
 * button and footer and calls SearchApadter.setFilter. The adapter then loads either saved history
 * or provider suggestions on the filter thread and remembers each cursor's type for changeCursor.
 * Every search path ends in performSearch, which combines mUrl (set by the toggles), mFr and mSec
 * (set in onCreate from the launch origin) and mPos (set by the path taken). A list footer offers
 * opting in to or out of slide search, with a broadcast receiver and progress dialog covering the
 * asynchronous opt-in.
 */
package jp.co.weltalin.android.toptab.search.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.ymobile.YmobileDistributionUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;
import jp.co.weltalin.android.yjtop.search.SearchWordInfo;
import jp.co.weltalin.android.yjtop.search.YJASearchProvider;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADistribusionUtils;
import jp.co.weltalin.android.yjtop2.recognizer.YJVoiceHelper;
import jp.co.weltalin.android.yjtop2.slidesearch.SlideSearchService;
import jp.co.weltalin.android.yjtop2.slidesearch.browser.PermissionDialog;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;
import jp.co.weltalin.android.yjtop2.utils.DialogUtil;
import jp.co.weltalin.android.yjtop2.utils.ToastUtil;

public class ToptabSearchActivity extends YJAAdSdkActivity implements
        TextWatcher, View.OnClickListener {

    /**
     * Launch-origin codes passed as EXTRA_FROM by start(); the background runnable in onCreate
     * picks mSec, mFr, mSrdUrl and the page-view id from them, and FROM_BROWSER also prefills the
     * last saved query.
     */
    public static final int FROM_TOP = 0;
    public static final int FROM_BROWSER = 1;
    public static final int FROM_LONG_PRESS = 2;
    public static final int FROM_TOP_PAGE2 = 3;
    public static final int FROM_GLOBAL_SEARCH_INTENT = 4;
    public static final int FROM_WEB_CACHE = 5;
    public static final int FROM_TOPICS_PREVIEW = 6;
    public static final int FROM_EXTRA_SEARCH = 7;

    private static final String TAG = ToptabSearchActivity.class.getSimpleName();
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_VOICE = "extra_voice";
    /**
     * Registered only while an opt-in started from the footer's change row is pending; the
     * receiver built in onCreate checks for this same action.
     */
    static final IntentFilter REQUEST_FILTER = new IntentFilter(
            "jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED");
    /**
     * Preference helper read on both the main thread and the background handler; it supplies the
     * history, suggest, voice and slide-search switches and the last query.
     */
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
            .getInstance();

    /**
     * The sign bit is masked before the remainder, so this value lies in 0..254.
     */
    public static final int REQ_CODE = (ToptabSearchActivity.class
            .hashCode() & 0x7fffffff) % 255;


    private ToggleButton mBtnWeb;
    private ToggleButton mBtnImage;
    private ToggleButton mBtnVideo;
    private ToggleButton mBtnDic;
    private ToggleButton mBtnChie;
    private ToggleButton mBtnMap;
    private ToggleButton mBtnRecipe;
    private ToggleButton mBtnRealtime;
	private ImageButton mBtnVoice;
    ImageButton mBtnErase;
    private ListView mLstSuggest;
    private View mBtnSearch;
    private View mBtnCancel;
    View mBtnDelete;
    EditText mEdtSearch;
    private ViewGroup mRootView;
    private ViewGroup mLstView;
    private View mLstFooter;
	private YJVoiceHelper mYJVoiceHelper;

    String mSrdUrl;
    String mSec;
    private String mSlk;
    String mPos;
    /**
     * Base endpoint of the selected category, always ending in "?" so mFr can follow it directly;
     * onToggleClick replaces it, and performSearch, setSlk and the voice helper read it. It starts
     * as the web endpoint, matching mBtnWeb being checked in onCreate.
     */
    private String mUrl = "http://search.weltalin.co.jp/search?";
    /**
     * Query-string prefix ending in "p=" so the encoded word can be appended. Formatting with ""
     * yields the default without a distribution code until onCreate's runnable overwrites it; e.g.
     * FROM_TOP with an empty fridCode gives "ei=UTF-8&fr=yjapp_tab_top&p=".
     */
    String mFr = String.format("ei=UTF-8&fr=yjapp2_and%s&p=", "");

    private SmartSensorManager mSmartSensorManager;

    /**
     * Posts to the shared background looper; used for origin setup, history writes and the first
     * hop of each text change.
     */
    private Handler mBackgroundHandler = new Handler(YJABackgroundHandler.getLooper());
    private static final int MSG_SEARCH = 0;
    /**
     * Starts true to match the initially empty field, so the first empty text event does not drop
     * the adapter's cursor.
     */
    boolean mIsEmptyPrevious = true;
    private RelativeLayout mLayoutSuggestSlideSearch;
    private RelativeLayout mLayoutChangeSlideSearch;
    private boolean mCalcSlideSearch;
    CheckBox mChkSlideSearch;
    BroadcastReceiver mReciever;
    boolean mReceiverRegistered;
    SearchApadter mAdapter;
    /**
     * The text is read when MSG_SEARCH is handled, not when it is sent, so postPerformSearch
     * searches whatever the field holds at that moment.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // 検索処理
            switch (msg.what) {
                case MSG_SEARCH:
                    final String word = mEdtSearch.getText().toString();
                    performSearch(word);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Shared by list rows, their arrow buttons and the two footer rows; it dispatches on view id,
     * and any other id is treated as a list row carrying a SearchWordInfo tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The arrow copies the row word (a String tag) into the field and appends a space
            // unless one ends it, so the user can keep refining; e.g. "tokyo" becomes "tokyo "
            // with the cursor at 6, and the text watcher then refilters.
            if (id == R.id.txt_arrow) {
                String clipText = (String) v.getTag();
                if (!Character.isWhitespace(clipText.charAt(clipText.length() - 1))) {
                    clipText = clipText + " ";
                }
                mEdtSearch.setText(clipText);
                mEdtSearch.setSelection(clipText.length());

				YJASrdService
						.sendRdsigSearchWordAdd(mAdapter.mType == "suggest" ? YJASrdService.TOPTAB_SEARCH_LIST_TYPE_SUGGEST
								: YJASrdService.TOPTAB_SEARCH_LIST_TYPE_HISTORY);

			} else if (id == R.id.slide_search_suggest) {
				// Without overlay permission the permission dialog is shown instead; with it, the
				// opt-in flow is handed to the tab browser activity.
				if (!PermissionDialog.enableOverlayPermission(ToptabSearchActivity.this)) {
					PermissionDialog.newInstance(0)
							.show(getFragmentManager(), "slidesearch_permission_dialog");
				} else {
					YJATabBrowserActivity2.startSlideSearchOptIn(ToptabSearchActivity.this, 3);
				}
			} else if (id == R.id.slide_search_change) {
				// Enabled means opt-out: the service is told at once and the box is unchecked
				// immediately. Opt-in is asynchronous, so the box is only checked when the finish
				// broadcast reaches mReciever.
				final boolean slideSearchEnabled = sPref.isSlideSearchEnable();
				final Intent intent = new Intent(getApplicationContext(), SlideSearchService.class);
				if (slideSearchEnabled) {// 有効になっているとき
					intent.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTOUT");
					startService(intent);
					YJASrdService.sendRdsigSlideSerchOptOut(2);
					YJASrdService.sendRdsigSlideSerchNotMove();

					// 操作結果を表示
					mChkSlideSearch.setChecked(false);

				} else {
					if (!PermissionDialog.enableOverlayPermission(ToptabSearchActivity.this)) {
						PermissionDialog.newInstance(0)
								.show(getFragmentManager(), "slidesearch_permission_dialog");
					} else {
						// The receiver is registered before the service is started, so the finish
						// broadcast cannot arrive before anything listens; the flag lets onDestroy
						// unregister it if it never arrives.
						sPref.setSlideSearchEnable(true);
						registerReceiver(mReciever, REQUEST_FILTER);
						mReceiverRegistered = true;
						showProgressDialog();
						intent.setAction("jp.co.weltalin.android.yjtop2.slidesearch.ACTION_OPTIN");
						startService(intent);
						YJASrdService.sendRdsigSlideSerchOptIn(4);
					}
				}
			} else {
				// Row tag comes from bindView; the type maps to prefix "a" or "h" and position is
				// 1-based, so picking the third suggestion gives mPos "a3".
				final SearchWordInfo info = ((SearchWordInfo) v.getTag());
				String type = null;
				String kind = YJASrdService.TOPTAB_SEARCH_LIST_TYPE_SUGGEST;
				if ("suggest".equals(info.type)) {
					type = "a";
					kind = YJASrdService.TOPTAB_SEARCH_LIST_TYPE_SUGGEST;
				} else if ("history".equals(info.type)) {
					type = "h";
					kind = YJASrdService.TOPTAB_SEARCH_LIST_TYPE_HISTORY;
				}
				YJASrdService.sendRdsigSearchStartWithWord(kind);

				mPos = type + String.valueOf(info.position);
				performSearch(info.word);

				// performSearch has already called finish, so this only takes the footer off the
				// screen during the exit.
				removeListFooter();
			}
		}
	};

	/**
	 * Created by showProgressDialog and dismissed either by the opt-in receiver or by onDestroy.
	 */
	ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Built before the layout so it is available to onStart/onStop sessions and to the search
		// event logged in performSearch.
		mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab",
                AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());
        // A window feature must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If inflation fails the user gets an error toast and the activity ends; the return skips
        // all the view lookups below, which would fail without the layout.
        try {
			setContentView(R.layout.a_host_searchbox_layout);
		} catch (Exception e) {
			ToastUtil.showOnCreateError(getApplicationContext());
            finish();
            return;
        }
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mBtnWeb = (ToggleButton) findViewById(R.id.btn_web);
        mBtnImage = (ToggleButton) findViewById(R.id.btn_image);
        mBtnVideo = (ToggleButton) findViewById(R.id.btn_video);
        mBtnChie = (ToggleButton) findViewById(R.id.btn_chie);
        mBtnRealtime = (ToggleButton) findViewById(R.id.btn_realtime);
        mBtnErase = (ImageButton) findViewById(R.id.btn_erase);
        mLstSuggest = (ListView) findViewById(R.id.lst_suggest);
        mLstSuggest.setSelector(R.drawable.schable_list_selector);
        mBtnVoice = (ImageButton) findViewById(R.id.btn_voice_input);
		mEdtSearch.setOnClickListener(this);
        mEdtSearch.addTextChangedListener(this);
        mBtnErase.setOnClickListener(this);
		mBtnVoice.setOnClickListener(this);

		mBtnWeb.setChecked(true);
        mBtnErase.setVisibility(View.INVISIBLE);

		mBtnSearch = findViewById(R.id.btn_search);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnDic = (ToggleButton) findViewById(R.id.btn_dic);
        mBtnMap = (ToggleButton) findViewById(R.id.btn_map);
        mBtnRecipe = (ToggleButton) findViewById(R.id.btn_recipe);
        mBtnDelete = (TextView) findViewById(R.id.txt_delete);
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mLstView = (ViewGroup) findViewById(R.id.lst_root);

        mBtnDelete.setVisibility(View.GONE);
        mBtnSearch.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

		// Only the browser origin prefills the last saved query; selectAll lets typing replace it.
		// Because the watcher is already attached, this setText also starts a filter pass.
		if (intent.getIntExtra(EXTRA_FROM, FROM_TOP) == FROM_BROWSER) {
			String word = sPref.getSearchLastQuery();
			if (!TextUtils.isEmpty(word)) {
				mEdtSearch.setText(word);
				mEdtSearch.selectAll();
			}
		}
		addListFooter();

		final boolean isEnableVoiceSearch = sPref.getSearchVoiceEnabled();
		mBtnVoice.setVisibility(isEnableVoiceSearch ? View.VISIBLE : View.GONE);

		final boolean isEnableHistory = sPref.getSearchHistoryEnabled();
		final boolean isEnableSuggest = sPref.getSearchSuggestEnabled();
		// The adapter starts without a cursor; the history and suggest switches are read once
		// here, so changing them only affects later instances of this activity.
		mAdapter = new SearchApadter(null, mOnClickListener, isEnableHistory, isEnableSuggest);
		// The delete-all button appears only while the list shows a non-empty, non-suggest
		// (history) cursor; the bottom line appears whenever any row exists.
		mAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				final boolean visible = mAdapter.mType != "suggest" && mAdapter.getCount() != 0;
				mBtnDelete.setVisibility(visible ? View.VISIBLE : View.GONE);

				final int visibility = mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE;
				findViewById(R.id.line_bottom).setVisibility(visibility);

			}
		});

		mLstSuggest.setAdapter(mAdapter);
		// Returning false leaves the touch to the list, so scrolling and row clicks still work
		// after the keyboard is hidden.
		mLstSuggest.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// リストに触れたらキーボードを閉じる
				final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), 0); 
				return false;
			}
		});


		// Runs on the background looper, so until it finishes mFr keeps its default and mSec and
		// mSrdUrl stay null. Origins that skip an assignment keep the earlier value, e.g.
		// FROM_TOP_PAGE2 sets no mSec and FROM_LONG_PRESS sets no mSrdUrl.
		mBackgroundHandler.post(new Runnable() {

			@Override
			public void run() {
                final YJADistribusionUtils utils = new YJADistribusionUtils();
                //fridCode , YmobileFridCodeの順に並べられています。
                final String fridCode = utils.getFrCode("-") + YmobileDistributionUtils.getFrCode(ToptabSearchActivity.this, "-");
                String pvId = null;
				switch (intent.getIntExtra(EXTRA_FROM, FROM_TOP)) {
				case FROM_TOP:
                    mSec = "search";
                    mFr = String.format("ei=UTF-8&fr=yjapp_tab_top%s&p=", fridCode);
                    pvId = "2080283053";
                    mSrdUrl = "http://srd.yahoo.jp/yja/yj_app/android/s/app/%s";
                    break;
                case FROM_BROWSER:
                    mSec = "sbox";
                    mFr = String.format("ei=UTF-8&fr=yjapp_tab_wv%s&p=", fridCode);
                    pvId = "2080283053";
                    mSrdUrl = "http://srd.yahoo.jp/yja/yj_app/android/s/web/%s";
                    break;
                case FROM_LONG_PRESS:
                    mSec = "lpres";
				mFr = "ei=UTF-8&fr=yjapp2_and_hd&p=";
				pvId = "2080283053";
				break;
			case FROM_TOP_PAGE2:
				mFr = String.format("ei=UTF-8&fr=yjapp2_and_hp2%s&p=", fridCode);
                    pvId = "2080283053";
                    break;
                case FROM_GLOBAL_SEARCH_INTENT:
                    mSec = "global";
				mFr = String.format("ei=UTF-8&fr=yjapp_tab_gwd%s&p=", fridCode);
				pvId = "2080283053";
				break;
			case FROM_WEB_CACHE:
				mSec = "topics";
                    mFr = String.format("ei=UTF-8&fr=yjapp2_and_wvc%s&p=", fridCode);
                    pvId = "2080283053";
                    break;
                case FROM_TOPICS_PREVIEW:
                    // Topicsプレビュー
                    mSec = "topics";
				mFr = String.format("ei=UTF-8&fr=yjapp_tab_news%s&p=", fridCode);
				pvId = "2080283053";
				mSrdUrl = "";
				break;
			case FROM_EXTRA_SEARCH:
				mSec = "searchext";
				mFr = String.format("ei=UTF-8&fr=yjapp_tab_ext_search%s&p=", fridCode);
				pvId = "2080283053";
				mSrdUrl = "";
				break;
			default:
				break;
			}
				// The page view is sent only when a case assigned pvId; an unknown origin falls to
				// default and sends nothing.
				if (!TextUtils.isEmpty(pvId)) {
					// PVを送信する
					YJAAdSdkUtil.sendPvCount(pvId);
				}
			}
		});

		// Recognition starts with the current mUrl, which is still the web endpoint because no
		// toggle has been pressed yet.
		if ( intent.getBooleanExtra(EXTRA_VOICE, false) ) {
			startRecognization();
		}
        // On the opt-in finish action the checkbox is checked; the dialog is dismissed and the
        // receiver unregistered only if the dialog is still showing, and the flag records that so
        // onDestroy does not unregister twice.
        mReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("jp.co.weltalin.android.yjtop.ACTION_SLIDE_SEARCH_OPTIN_FINISHED".equals(intent
                        .getAction())) {
                    mChkSlideSearch.setChecked(true);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        DialogUtil.dismissProgress(mProgressDialog);
                        unregisterReceiver(mReciever);
                        mReceiverRegistered = false;
                    }
                }

            }
        };
        // Only on a fresh start: the footer is ensured (addListFooter skips it if already
        // attached) and an empty filter loads the history list straight away.
        if (savedInstanceState == null) {
        	addListFooter();
        	mAdapter.setFilter("");
 		}
    }

	/**
	 * Re-reads the dimension resources for the new configuration and reapplies padding, the search
	 * button width, the realtime button's width and weight, and every toggle's text size, since
	 * these resources can resolve differently per configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final Resources resources = getResources();
		final int left = resources.getDimensionPixelSize(R.dimen.toptab_searchbox_padding_horizontal);
        final int right = resources.getDimensionPixelSize(R.dimen.toptab_searchbox_padding_horizontal);
        final float size = resources.getDimension(R.dimen.toptab_searchbox_text_size);
		// Only the root's first child gets the horizontal padding; top and bottom are forced to 0.
		mRootView.getChildAt(0).setPadding(left, 0, right, 0);

        final ViewGroup.MarginLayoutParams btnCancelLayoutParams = (ViewGroup.MarginLayoutParams) mBtnCancel
                .getLayoutParams();
        final ViewGroup.MarginLayoutParams btnSearchLayoutParams = (ViewGroup.MarginLayoutParams) mBtnSearch
                .getLayoutParams();
		btnSearchLayoutParams.width = resources.getDimensionPixelSize(R.dimen.toptab_searchbox_ok_button_width);
		mBtnSearch.setLayoutParams(btnSearchLayoutParams);
        final LinearLayout.LayoutParams btnRealtLayoutParams = (LinearLayout.LayoutParams) mBtnRealtime
                .getLayoutParams();
		btnRealtLayoutParams.width = resources.getDimensionPixelSize(R.dimen.toptab_searchbox_realtime_text_size);
		// The weight is a float resource, not a dimension, so it is read raw through TypedValue
		// with references resolved and taken with getFloat.
		final TypedValue outWeight = new TypedValue();
		resources.getValue(R.dimen.toptab_searchbox_realtime_button_weight, outWeight, true);
		btnRealtLayoutParams.weight = outWeight.getFloat();
        mBtnRealtime.setLayoutParams(btnRealtLayoutParams);

		mBtnWeb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnDic.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnChie.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnMap.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnRecipe.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mBtnRealtime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

	/**
	 * 音声認識を開始する
	 */
	private void startRecognization() {
		// The helper is created once and later only given the current URL, so voice results go to
		// whichever category is selected.
		if ( mYJVoiceHelper == null ) {
			mYJVoiceHelper = new YJVoiceHelper(this, mUrl);
		} else {
			mYJVoiceHelper.setSearchUrl(mUrl);
		}
		mYJVoiceHelper.startRecognization();
	}

	/**
	 * プリファレンスをもとにスライド検索の検索タブ表示/非表示を切り替え
	 */
	private void changeSlideSearchVisibility() {
		// プリファレンスをもとに表示切替
		if (!sPref.isSuggestSlideSearchShowed()) {
			// Until the preference says the suggestion was shown, only the suggestion row is
			// visible; afterwards the change row appears, its checkbox following the preference
			// but forced off while overlay permission is missing. It relies on addListFooter
			// having looked up these views.
			mLayoutSuggestSlideSearch.setVisibility(View.VISIBLE);
			mLayoutChangeSlideSearch.setVisibility(View.GONE);
		} else {
			mLayoutSuggestSlideSearch.setVisibility(View.GONE);
			mLayoutChangeSlideSearch.setVisibility(View.VISIBLE);
			boolean slideSearchEnabled = sPref.isSlideSearchEnable();
			// オーバーレイ権限がなければ無効として表示する
			if (!PermissionDialog.enableOverlayPermission(this)) {
				mChkSlideSearch.setChecked(false);
			} else {
				mChkSlideSearch.setChecked(slideSearchEnabled);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// One session per visible period, named "search" and closed in onStop.
		mSmartSensorManager.startSession("search");
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeSlideSearchVisibility();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// mSlk and mPos are cleared on stop and set again on the search paths; mSec keeps the
		// value assigned in onCreate.
		mSlk = mPos = null;
		mSmartSensorManager.endSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing pause tears down: the cursor is closed and detached, the delete button
		// hidden and the slide-down exit animation applied; an ordinary pause keeps the list.
		if (isFinishing()) {
			if (mAdapter != null) {
				final Cursor c = mAdapter.getCursor();
				if (c != null) {
					c.close();
				}
				mAdapter.changeCursor(null);
			}
			mBtnDelete.setVisibility(View.GONE);
			overridePendingTransition(0, R.anim.slide_down);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, so the flag guards it; the
		// receiver may already have unregistered itself on success.
		if (mReceiverRegistered) {
			unregisterReceiver(mReciever);
			mReceiverRegistered = false;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			DialogUtil.dismissProgress(mProgressDialog);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back signal is sent first; if either call throws, the activity is still finished.
		try {
			YJASrdService.sendRdsigSearchBack();
			super.onBackPressed();
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When the window regains focus with the search field focused, the keyboard request is
		// posted as a message so it runs on a later pass of the main loop, after focus handling
		// completes.
		if (hasFocus) {
			if (mEdtSearch == getCurrentFocus()) {
				new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEdtSearch, 0);
						super.dispatchMessage(msg);
					}
				}.sendEmptyMessage(0);
			}
		}
	}

    /**
     * A dialog already on screen is reused, so repeated opt-in taps do not stack dialogs.
     */
    final void showProgressDialog() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            // show progress dialog
            mProgressDialog = DialogUtil.createProgress(this, R.string.loading_dialog_message);
            mProgressDialog.show();
        }
    }

    /**
     * add list footer
     */
	final void addListFooter() {
		// removeListFooter detaches the footer without clearing mLstFooter, so a detached footer
		// is re-inflated; the footer views are then looked up again, given the shared listener and
		// refreshed.
		if (mLstFooter == null || mLstFooter.getParent() == null) {
			mLstFooter = getLayoutInflater().inflate(R.layout.a_host_toptab_listfooter, null);
			mLstView.addView(mLstFooter);

            // Lookup through the activity works because the footer was just added to the window's
            // hierarchy.
            mLayoutSuggestSlideSearch = (RelativeLayout) findViewById(R.id.slide_search_suggest);
            mLayoutChangeSlideSearch = (RelativeLayout) findViewById(R.id.slide_search_change);
            mChkSlideSearch = (CheckBox) findViewById(R.id.check_slide_search);
            mLayoutSuggestSlideSearch.setOnClickListener(mOnClickListener);
            mLayoutChangeSlideSearch.setOnClickListener(mOnClickListener);
            changeSlideSearchVisibility();
        }
    }

    final void removeListFooter() {
        if (mLstFooter != null && mLstFooter.getParent() != null) {
            mLstView.removeView(mLstFooter);
        }
    }

    /**
     * Handles the activity-owned views: cancel, root, voice, erase, search and delete-all.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_cancel) {
            YJASrdService.sendRdsigSearchCancel();
            close();
		} else if (id == R.id.root_view) {
			close();
		} else if (id == R.id.btn_voice_input) {
			onClickVoicesSearch();
		} else if (id == R.id.btn_erase) {
			// Clearing the field fires the watcher, which brings back the history list and footer;
			// the saved last query is also cleared so a later browser launch does not prefill it.
			mEdtSearch.setText(null);
			sPref.setSearchLastQuery("");
		} else if (id == R.id.btn_search) {
			YJASrdService.sendRdsigSearchStartWithButton();
			final String text = mEdtSearch.getText().toString();
			// Button and keyboard searches report "NULL" as position, unlike row picks such as
			// "a3" or "h2".
			mPos = "NULL";
			performSearch(text);
		} else if (id == R.id.txt_delete) {
			// After every history entry is deleted, filtering with "" reloads the now-empty list,
			// and the observer hides the delete button.
			YJADataSearchHistory.deleteAll();
			mAdapter.getFilter().filter("");
			sPref.setSearchLastQuery("");
			YJASrdService.sendRdsigSearchHistoryClear();
		}
	}

	private void onClickVoicesSearch() {
		final Context context = getApplicationContext();
		// Request code 0 matches onRequestPermissionsResult, which calls this method again on a
		// grant so the signal and recognition happen only with permission.
		if (!ApplicationRequestPermission.checkPermission(context, "android.permission.RECORD_AUDIO")) {
			requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 0);
		} else {
            YJASrdService.sendSrdSearchApp(mSrdUrl, "go*vs");
			startRecognization();
		}
	}

	/**
	 * Guards against finishing twice when close is reached from several handlers.
	 */
	private void close() {
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_close) {
			close();
		}
		// Every menu item is reported as handled, even ids other than menu_close.
		return true;
	}
	
	/**
	 * Makes the toggles act like radio buttons: all are cleared, the pressed one checked, and mUrl
	 * switched. Resetting the same text fires the watcher again so the list refilters, and the
	 * selection puts the cursor back at the end.
	 */
	public void onToggleClick(View view) {
        // ただし自分のボタン以外のチェックをはずす
        mBtnWeb.setChecked(false);
        mBtnImage.setChecked(false);
        mBtnVideo.setChecked(false);
        mBtnDic.setChecked(false);
        mBtnChie.setChecked(false);
        mBtnMap.setChecked(false);
        mBtnRecipe.setChecked(false);
        mBtnRealtime.setChecked(false);
        // 自分のボタンのチェックを付ける
        ((ToggleButton) view).setChecked(true);
        final int id = view.getId();
        if (id == R.id.btn_web) {
            mUrl = "http://search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_image) {
            mUrl = "http://image.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_video) {
            mUrl = "http://video.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_dic) {
            mUrl = "http://dic.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_chie) {
            mUrl = "http://chiebukuro.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_map) {
            mUrl = "http://map.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_recipe) {
            mUrl = "http://recipe.search.weltalin.co.jp/search?";
        } else if (id == R.id.btn_realtime) {
            mUrl = "http://realtime.search.weltalin.co.jp/search?";
        }
        final String text = mEdtSearch.getText().toString();
        mEdtSearch.setText(text);
        mEdtSearch.setSelection(text.length());
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacting only on ACTION_UP gives one search per key press; returning true consumes Enter
		// so the field never receives it.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			final int keycode = event.getKeyCode();
			if (keycode == KeyEvent.KEYCODE_ENTER) {
			    YJASrdService.sendSrdSearchApp(mSrdUrl, "go*key");

				YJASrdService.sendRdsigSearchStartWithKeyBoard();
				final String text = mEdtSearch.getText().toString();
				mPos = "NULL";
				performSearch(text);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(final CharSequence s, int start, int before, final int count) {
		// The emptiness check runs on the background looper and the UI changes on the main one.
		// The cursor is dropped only when the text switches between empty and non-empty, so
		// history rows never linger under a typed query or suggestions under an empty one while
		// the new filter runs.
		mBackgroundHandler.post(new Runnable() {

			@Override
			public void run() {
				final boolean isEmpty = s.length() == 0;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// 切り替わったときだけcursorを変更する
						if (isEmpty != mIsEmptyPrevious) {
							mAdapter.changeCursor(null);
						}
						mIsEmptyPrevious = isEmpty;
						if (isEmpty) {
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

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Queues MSG_SEARCH on the main handler; see mHandler for when the text is read.
	 */
	public void postPerformSearch() {
		mHandler.sendEmptyMessage(MSG_SEARCH);
	}

	/**
	 * History gets the trimmed word only when it is non-empty and history is enabled, but the URL
	 * uses the untrimmed word and the browser starts even for an empty one; e.g. "  cat " stores
	 * "cat" and appends "++cat+".
	 */
	final void performSearch(final String word) {
        final String trimmed = YStringUtils.trim(word);
        // 空文字でなければ検索履歴に保存する
        if (!TextUtils.isEmpty(trimmed)) {
            // 別スレッドで動作させる
            mBackgroundHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 設定で検索履歴が無効の場合は履歴に保存しない
                    if (sPref.getSearchHistoryEnabled()) {
						YJADataSearchHistory.addWord(getApplicationContext(), trimmed);
						sPref.setSearchLastQuery(trimmed);
					}
				}
			});
		}

        // mSlk must be set before the sensor event, which reads it together with mSec and mPos.
        setSlk();
        mSmartSensorManager.searchEvent(mSec, mSlk, mPos, word);
		// Webビュータブで検索結果を開く
		YJATabBrowserActivity2.start(this, mUrl + mFr + URLEncoder.encode(word));
		// RESULT_FIRST_USER tells the caller that started this activity with REQ_CODE that a
		// search was launched.
		setResult(RESULT_FIRST_USER);
		// 自分を終了させる
		finish();
	}

    /**
     * Maps the selected endpoint to a link key; the dictionary, map and recipe endpoints match no
     * branch, so mSlk keeps its previous value, null after onStop or at first use.
     */
    private void setSlk() {
        if ("http://search.weltalin.co.jp/search?".equals(mUrl)) {
            // WEB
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
        getMenuInflater().inflate(R.menu.toptab_search_menu, menu);

        return true;
    }

    /**
     * Starts for a result with REQ_CODE and the slide-up animation; the overload below also sets
     * the voice extra that onCreate checks.
     */
    public static void start(Activity activity, int from) {
        final Intent intent = new Intent(activity.getApplicationContext(), ToptabSearchActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    public static void start(Activity activity, int from, boolean voice) {
        final Intent intent = new Intent(activity.getApplicationContext(), ToptabSearchActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_VOICE, voice);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty result array, as when the request is interrupted, is ignored like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickVoicesSearch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity result sets the flag once overlay permission is present; request
        // and result codes are not checked.
        if (PermissionDialog.enableOverlayPermission(this)) {
            mCalcSlideSearch = true;
        }
    }

    /**
     * SearchActivityにて利用する Adapter クラス
     *
     */
    static final class SearchApadter extends CursorAdapter {

        /**
         * Type of the cursor now shown, "history" or "suggest"; changeCursor takes it from
         * mCursorTypes.
         */
        String mType;
        /**
         * Cursors are added on the filter thread and removed on the main thread, hence the
         * synchronized map; weak keys keep cursors that never reach changeCursor from being held
         * by it.
         */
        private final Map<Cursor, String> mCursorTypes = Collections
                .synchronizedMap(new WeakHashMap<Cursor, String>());

		private final DummyCursor mDummyCursor = new DummyCursor();
		private CharSequence mConstraint = null;
		/**
		 * The application context backs the inflater and content resolver built from it below.
		 */
		private static final Context sContext = YJAApplication.getAppContext();

        private Uri mProviderUrl = YJASearchProvider.URL_SEARCH;
        private final LayoutInflater mInflater = LayoutInflater.from(sContext);
        private final ContentResolver mResolver = sContext.getContentResolver();
        private final android.view.View.OnClickListener mOnClickListener;
        private final boolean mIsEnabledHistory;
        private final boolean mIsEnabledSuggest;

        public SearchApadter(Cursor cursor, View.OnClickListener listener, boolean isEnabledHistory,
                boolean isEnabledSuggest) {
            super(sContext, cursor);
            mOnClickListener = listener;
            mIsEnabledHistory = isEnabledHistory;
            mIsEnabledSuggest = isEnabledSuggest;
        }

        @Override
        public View newView(Context context, Cursor cur, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(context);

			final View v = inflater.inflate(R.layout.a_host_searchbox_item_layout, parent, false);
			final View btn = v.findViewById(R.id.txt_arrow);

			v.setOnClickListener(mOnClickListener);
			btn.setOnClickListener(mOnClickListener);
			// Column 1 holds the word; these String tags are temporary, since bindView, which
			// CursorAdapter calls after newView, replaces the row tag with a SearchWordInfo.
			final String text = cur.getString(1);
			v.setTag(text);
			btn.setTag(text);
			return v;
		}

        @Override
        public void bindView(View view, Context context, Cursor cur) {
			final TextView txt = (TextView) view.findViewById(R.id.txt_word);
			final View btn = view.findViewById(R.id.txt_arrow);
			final String text = cur.getString(1);
			txt.setText(text);

            final ImageView img = (ImageView) view.findViewById(R.id.img_history);
            if ("suggest".equals(mType)) {
                img.setImageResource(R.drawable.toptab_search_suggest_ic);
            } else if ("history".equals(mType)) {
                img.setImageResource(R.drawable.toptab_search_history_ic);
            }
            final SearchWordInfo info = new SearchWordInfo();
            info.word = text;
			// Every row takes the adapter's current mType, so all rows of one cursor share the
			// same type.
			info.position = cur.getPosition() + 1; // 1始まりの位置にする
			info.type = mType;
			view.setTag(info);
			btn.setTag(text);
		}

        @Override
        public String convertToString(android.database.Cursor cursor) {
            // The adapter's filter uses this to turn a row into text; an empty DummyCursor yields
            // null instead of a word.
            return (cursor instanceof DummyCursor) ? null : cursor.getString(1);
        }

        @Override
        public android.database.Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Called on the filter's worker thread. A custom FilterQueryProvider takes precedence;
            // otherwise empty input loads history when enabled, and other input queries the
            // suggest provider with the text as the only selection argument when suggestions are
            // enabled. A disabled source returns null, which clears the list.
            Cursor retCursor = null;
            // デフォルトはサジェスト
            String type = "suggest";
            if (getFilterQueryProvider() != null) {
                retCursor = getFilterQueryProvider().runQuery(constraint);
            } else if (TextUtils.isEmpty(constraint)) {

                // 検索履歴が有効な場合のみ履歴情報取得のためDBに問い合わせ
                if (mIsEnabledHistory) {
                    type = "history";
                    retCursor = YJADataSearchHistory.getSearchHistory(sContext);
                }
            } else {
                // サジェスト有効の場合のみサジェスト情報取得

                if (mProviderUrl != null && mIsEnabledSuggest) {
                    retCursor = mResolver.query(mProviderUrl, null, null,
                            new String[] {
                                constraint.toString()
                            }, null);
                }
            }
            if (retCursor != null) {
                mCursorTypes.put(retCursor, type);
            }
            return retCursor;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Null or untracked cursors keep the previous mType; removing the entry stops the map
            // from growing with every filter pass.
            if (cursor != null && mCursorTypes.containsKey(cursor)) {
                mType = mCursorTypes.remove(cursor);
            }
            super.changeCursor(cursor);
        }

        /**
         * The filter completes asynchronously, so notifyDataSetChanged here runs the observer at
         * once against the rows still shown.
         */
        public void setFilter(CharSequence constraint) {
            getFilter().filter(constraint);
			mConstraint = constraint;
			notifyDataSetChanged();
		}
	}

	/**
	 * A single _id column and no rows; convertToString treats it as having no text.
	 */
	static final class DummyCursor extends MatrixCursor {
		private static final String[] COLS = {
			BaseColumns._ID
		};

		public DummyCursor() {
			super(COLS);
		}
    }
}
