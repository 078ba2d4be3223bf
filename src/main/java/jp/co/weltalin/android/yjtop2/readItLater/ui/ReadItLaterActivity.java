/*
 * Shows the saved read-it-later articles in a dialog-sized list screen that switches between a
 * loading layout, a list and an empty layout. On resume it registers a store listener for section
 * -301 and asks DataUpdaterService to refresh that section. The listener's callbacks either switch
 * to the loading layout or reload articles from ReadItLaterProvider into the adapter. Tapping an
 * article opens it in the browser, logs the click and marks it read both in storage and in memory.
 * A result code of 1, whether it comes from a child activity or from a preference flag, is handed
 * back to the caller and the screen finishes.
 */
package jp.co.weltalin.android.yjtop2.readItLater.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle;
import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class ReadItLaterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * changeReadItLaterStatus treats any value other than STATUS_LOADING and STATUS_SUCCESS as the
     * empty/failure state.
     */
    private final int STATUS_LOADING = 0;
    private final int STATUS_SUCCESS = 1;
    private final int STATUS_FAILURE = 2;

    private Adapter mAdapter;
    private ListView mListView;
    private LinearLayout mMainLayout;
    private LinearLayout mLoadingLayout;
    private LinearLayout mEmptyLayout;
    /**
     * Holds the last list read from ReadItLaterProvider. The adapter keeps its own copy, and
     * getView casts its elements to ReadItLaterArticle.
     */
    private List mArticles;

    // Smart Sensor
    private SmartSensorManager mSmartSensorManager;


    /**
     * Registered in onResume and removed in onPause, so store events only touch the screen while
     * it is in the foreground. A failed update still reloads from the provider, so any articles
     * already stored are shown; if there are none, the empty layout appears.
     */
    private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener = new DataStoreReceiver.ForegroundStoreChangeListener(this){

        @Override
        protected void handleStoreStartUpdate(final int sectionId) {
            changeReadItLaterStatus(STATUS_LOADING);
        }

        @Override
        protected void handleStoreChange(final int sectionId) {
            updateReadItLater();
        }

        @Override
        protected void handleStoreFailed(final int sectionId, final ErrorModel errorModel) {
            updateReadItLater();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_name_read_it_later);

        // The session object is created once here, but it is started in onStart and ended in
        // onStop for each visible period.
        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab",
                AdSdkHelper.getBCookie(this.getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());

        setUpViews();

        // Must run after setUpViews, because mListView is only assigned there. The adapter takes
        // the application context for its inflater and resources.
        mAdapter = new Adapter(getApplicationContext());
        mListView.setAdapter(mAdapter);

        // read it later モジュールのPV計測
        YJAAdSdkUtil.sendPvCount(YJAModuleDataHelper.getModuleData(-301).spaceidList);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() may throw; fall back to finishing the activity.
        try {
            // If the default back handling throws, the stack trace is printed and the activity is
            // finished directly.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setUpViews() {
        // The layout has to be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.readitlater_activity);

        mMainLayout = (LinearLayout) findViewById(R.id.readitlater_main);

        View closeView = findViewById(R.id.readitlater_close);
        closeView.setOnClickListener(this);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setSelector(R.drawable.bg_selector_o_a_s);
        mListView.setOnItemClickListener(this);

        mLoadingLayout = (LinearLayout) findViewById(R.id.readitlater_loading);
        mEmptyLayout = (LinearLayout) findViewById(R.id.readitlater_empty);

        View browserView = findViewById(R.id.readitlater_empty_browser_btn);
        // Only reachable from the empty layout; it opens a browser with a default intent, not a
        // specific article.
        browserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rdsigを送信
                YJASrdService.sendRdsigReadLaterStartBrowser();

                // blank browser
                startActivity(BrowserIntents.createDefaultIntent(ReadItLaterActivity.this));
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The action bar home item closes the screen; every other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
                break;
        }

        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Smart Sensor
        mSmartSensorManager.startSession("readitlater");
    }

    @Override
    protected void onResume() {
        super.onResume();

        YJASharedPreferencesHelper prefHelper = YJASharedPreferencesHelper.getInstance();
        // The flag is reset before finishing so it triggers only once. Result 1 is the same code
        // that onActivityResult passes upward, so stacked screens close in turn.
        if (prefHelper.isBrowserResultMoveHome()) {
            // ホームへの移動が要求されていれば結果を返して閉じる
            prefHelper.setBrowserResultMoveHome(false);
            setResult(1);
            finish();
        } else {
            // 各Store変更通知登録
            DataStoreReceiver.addListener(-301, mStoreChangeListener);

            // データ取得
            DataUpdaterService.performSectionId(-301);

            // ダイアログ上サイズ 設定
            ToptabDialogUtil.adjustWindow(getWindow(), getResources());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ダイアログ上サイズ 設定
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    final void updateReadItLater() {
        // A null or empty result shows the empty layout and leaves the adapter's old contents
        // untouched, though hidden. For example, 0 articles gives STATUS_FAILURE, while 2 articles
        // gives STATUS_SUCCESS with 3 rows including the footer.
        mArticles = ReadItLaterProvider.getReadItLaterArticles();
        if (mArticles == null || mArticles.size() == 0) {
            changeReadItLaterStatus(STATUS_FAILURE);
        } else {
            changeReadItLaterStatus(STATUS_SUCCESS);
            // The list is shown before the adapter is refilled, and notifyDataSetChanged rebinds
            // the rows from the new copy.
            mAdapter.clearAndAddAll(mArticles);
            mAdapter.notifyDataSetChanged();
        }
    }

    final void changeReadItLaterStatus(int status) {
        // Everything starts as GONE, so exactly one of the three layouts ends up VISIBLE.
        int loadingVisibility = View.GONE;
        int mainVisibility = View.GONE;
        int failureVisibility = View.GONE;

        switch (status) {
            case STATUS_LOADING:
                loadingVisibility = View.VISIBLE;
                break;
            case STATUS_SUCCESS:
                mainVisibility = View.VISIBLE;
                break;
            default:
                failureVisibility = View.VISIBLE;
                break;
        }

        mLoadingLayout.setVisibility(loadingVisibility);
        mMainLayout.setVisibility(mainVisibility);
        mEmptyLayout.setVisibility(failureVisibility);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener never stays registered after
        // the activity leaves the foreground.
        DataStoreReceiver.removeListener(-301, mStoreChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Smart Sensor
        mSmartSensorManager.endSession();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.readitlater_close:
                close();
                break;
        }
    }

    private void close() {
        // Guards against calling finish twice if close is clicked again while the activity is
        // already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 1 is passed upward; any other result code keeps this screen open.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * ReadItLaterActivity起動
     */
    public static final void start(Activity activity, int requestCode) {
        // The caller gets this screen's result, possibly 1, in its own onActivityResult under the
        // given requestCode.
        Intent intent = new Intent(activity.getApplicationContext(), ReadItLaterActivity.class);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // getItemAtPosition goes through Adapter.getItem, which returns null for the footer
        // position, so a footer click does nothing.
        final ReadItLaterArticle article = (ReadItLaterArticle) ((ListView) findViewById(android.R.id.list)).getItemAtPosition(position);

        if (article != null) {
            // 項目クリック時にrdsigを送信
            YJASrdService.sendRdsigReadLaterLink();

            BrowserActivity.start(this, article.url);

            // 選択ログ
            YJASrdService.sendSrdReadItLaterLink(-301, position);

            // The read flag is written to storage on a background handler, while the next line
            // updates the in-memory object. The row switches to the secondary text colour when it
            // is next bound, without waiting for a reload.
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {
                    ReadItLaterProvider.setAlreadyRead(article.id);
                }
            });
            article.isAlreadyRead = true;
        }
    }

    /**
     * Lists the articles plus one extra footer row at index size().
     */
    static final class Adapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Resources mRes;
        private final List mBookmark = new ArrayList();
        /**
         * Created without a Looper, so it runs on the thread that builds the adapter. The title is
         * set in a later message from the view's tag rather than directly in getView. If the view
         * is rebound before the message runs, the tag holds the newer title; the tag is cleared
         * after use, so a second queued message for the same view does nothing.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final TextView titleView = (TextView) msg.obj;
                final CharSequence title = (CharSequence) titleView.getTag();
                if(title != null) {
                    titleView.setText(YStringUtils.ellipsize(titleView, title.toString()));
                    titleView.setTag(null);
                }
            }
        };

        public Adapter(final Context context) {
            mInflater = LayoutInflater.from(context);
            mRes = context.getResources();
        }

        /**
         * Copies the elements, so later changes to the caller's list do not affect the rows.
         */
        public void clearAndAddAll(List bookMark) {
            mBookmark.clear();
            mBookmark.addAll(bookMark);
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is an article row and type 1 is the footer, so recycled views are only reused
            // for rows of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 articles, positions 0 to 2 are type 0 and position 3 is type 1.
            return (mBookmark != null && position == mBookmark.size()) ? 1 : 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // The footer cannot be selected or clicked.
            return getItemViewType(position) != 1;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                rowView = getViewMes(position, rowView, parent);
            } else {
                // Because views are recycled per type, a non-null rowView here is always an
                // inflated readitlater_list_item.
                if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.readitlater_list_item, parent, false);
                }
                final ImageView imageView = (ImageView) rowView.findViewById(R.id.read_it_later_thumbnail);
                final TextView titleView = (TextView) rowView.findViewById(R.id.read_it_later_title);

                ReadItLaterArticle article = (ReadItLaterArticle) getItem(position);

                if (article.thumbnail != null) {
                    // The thumbnail loads asynchronously at 48x48, and R.drawable.trans is passed
                    // alongside it; articles without a thumbnail get that drawable directly.
                    ImageTaskThread.enque(article.thumbnail, imageView, 48, 48, R.drawable.trans);
                } else {
                    imageView.setImageResource(R.drawable.trans);
                }
                titleView.setTag(article.title);
                // Queues the ellipsizing of the title that was stored in the tag just above; see
                // mHandler.
                mHandler.obtainMessage(0, titleView).sendToTarget();

                // 既読状態で文字色を切り替え
                int textId;
                if(article.isAlreadyRead) {
                    textId = jp.co.weltalin.android.yjtop2.R.color.text_secondary;
                } else {
                    textId = jp.co.weltalin.android.yjtop2.R.color.text_primary;
                }
                titleView.setTextColor(mRes.getColor(textId));

                // Only the first row gets the list_top background; the footer keeps its own
                // layout's background.
                int bg = (position == 0) ? R.drawable.list_top : R.color.list_bg;
                rowView.setBackgroundResource(bg);
            }
            return rowView;
        }

        private View getViewMes(int position, View rowView, ViewGroup parent) {

            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.readitlater_listfooter, parent, false);
            }
            return rowView;
        }

        @Override
        public int getCount() {
            // The footer always adds one row, so an empty list still has a count of 1.
            return (mBookmark == null ? 0 : mBookmark.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // The footer position maps to null; callers such as onItemClick rely on this.
            return (mBookmark == null || position == mBookmark.size()) ? null:
                    mBookmark.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as its id.
            return position;
        }

    }
}
