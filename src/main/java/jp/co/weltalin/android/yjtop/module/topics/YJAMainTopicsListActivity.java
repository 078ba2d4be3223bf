/*
 * Shows the topics list screen. onCreate builds the adapter from YJAModuleDataHelper's topics.
 * Each onResume registers this activity with DataStoreReceiver for every topics section and loads
 * each section's articles into the adapter, and onPause removes those registrations. Store change
 * callbacks reload the matching section. Tapping an article opens it in the mini browser and marks
 * it read. A result code of 1 travels back through setResult and finish so stacked screens close
 * together. The static start methods differ in whether a result is requested, whether the home
 * flag is set and whether an article opens at once.
 */
package jp.co.weltalin.android.yjtop.module.topics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser.YJAMiniBrowserActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class YJAMainTopicsListActivity extends YJAAdSdkActivity implements OnItemClickListener, OnStoreChangeListener {

    private static final String TAG = YJAMainTopicsListActivity.class.getSimpleName();
    
    private static final String EXTRA_FOCUS = "EXTRA_FOCUS";
    private static final String EXTRA_IS_HOME = "EXTRA_IS_HOME";
    private YJAMainTopicsAdapter mAdapter;
    /**
     * Section ids this screen listens to and loads; onStoreChange ignores any others.
     */
    private final List mSectionIds = Arrays.asList(YJAConstants.GROUP_SECTION_ARRAY_TOPICS_ALL);
    private int mFocusId;
    /**
     * The remainder is made non-negative, so this lies in 0..254. The same code is used by
     * startForResult() and startShowTopics().
     */
    public static final int REQ_CODE = Math.abs(YJAMainTopicsListActivity.class.hashCode() % 0xff);
	private SmartSensorManager mSmartSensorManager;
	private boolean mIsBackHome = false;
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here; a session is opened in onStart and closed in onStop, once per visible
        // period.
        mSmartSensorManager = new SmartSensorManager(this, "YOUR_SENSOR_PRODUCT_ID", AdSdkHelper.getBCookie(getApplicationContext()), CookieUtil.getYahooCookieRemoveBCookie());
        Intent intent = getIntent();
        // Passed on to the adapter; 0 when the extra is absent.
        mFocusId = intent.getIntExtra(EXTRA_FOCUS, 0);
    	mIsBackHome = intent.getBooleanExtra(EXTRA_IS_HOME, false);
        setContentView(R.layout.yjatop_main_topics_activity_base);
        setTitle(R.string.title_topics);
        
        final ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setOnItemClickListener(this);
        lv.setSelector(R.drawable.yjatop_main_listitem_selector);
        // The application context serves inflation and resources, while the activity itself is
        // held softly for the adapter's click handling.
        mAdapter = new YJAMainTopicsAdapter(getApplicationContext(), mFocusId, this);
        // setTopics does not notify, which is fine here because the adapter is attached right
        // after.
        mAdapter.setTopics(YJAModuleDataHelper.getTopicsData());
        lv.setAdapter(mAdapter);
        
        // リスト画面AD
        YJAAdSdkUtil.sendPvCount("YOUR_AD_SITE_ID");
        
        // Runs only on first creation. After a recreation savedInstanceState is non-null, so the
        // requested article is not opened a second time.
        if (savedInstanceState == null && "jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS".equals(intent.getAction())) {
            YJAMiniBrowserActivity.start(this, intent.getIntExtra("EXTRA_ID", 0), intent.getStringExtra("EXTRA_URL"),
                    intent.getStringExtra("EXTRA_TITLE"), true, intent.getIntExtra("EXTRA_SECTION_ID", 0));
        }
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void onStart() {
    	super.onStart();
    	mSmartSensorManager.startSession("topics_main");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        YJASharedPreferencesHelper pref = YJASharedPreferencesHelper.getInstance();
        // 戻るキーでの遷移判定
    	if (pref.isBrowserResultMoveHome()) {
    		pref.setBrowserResultMoveHome(false);
    		setResult(1);
    		finish();
    	} else {
    		// Listeners are registered before the initial load, so a change landing during the
    		// load still reaches onStoreChange.
    		final Iterator ite = mSectionIds.iterator();
    		while (ite.hasNext()) {
    			final int sectionId = (Integer) ite.next();
    			DataStoreReceiver.addListener(sectionId, this);
    		}
    		for (Iterator iterator = mSectionIds.iterator(); iterator.hasNext();) {
    			final int sectionId = (Integer) iterator.next();
    			List articles = YJADataArticleStore.getMediafeedArticles(sectionId);
    			// Each call posts its own refresh; the direct notify below redraws straight away
    			// as well.
    			mAdapter.addArticles(sectionId, articles);
    		}
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Undoes the onResume registrations so no store callback reaches a paused screen.
    	final Iterator ite = mSectionIds.iterator();
    	while (ite.hasNext()) {
    		final int sectionId = (Integer) ite.next();
    		DataStoreReceiver.removeListener(sectionId, this);
    	}
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void onStop() {
    	super.onStop();
    	mSmartSensorManager.endSession();
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    public void onBackPressed() {
		// If the superclass's back handling throws, the exception is printed and the activity
		// finishes anyway. The leave animation is applied on both paths.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		overridePendingTransition(0, R.anim.yjatop_activity_leave_anim);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from a child screen is passed on and this screen closes, so a return-home
        // request unwinds through every stacked screen.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Requests a result with REQ_CODE so a result of 1 from this screen reaches the caller's
     * onActivityResult.
     */
    public static void startForResult(Activity activity, int focusId) {
        Intent intent = new Intent(activity.getApplicationContext(), YJAMainTopicsListActivity.class);
        intent.putExtra(EXTRA_FOCUS, focusId);
        activity.startActivityForResult(intent, REQ_CODE);
        activity.overridePendingTransition(R.anim.yjatop_activity_enter_anim, 0);
    }

    /**
     * No result is requested, so the caller is not told when this screen ends with result 1.
     */
    public static void start(Activity activity, int focusId) {
        Intent intent = new Intent(activity.getApplicationContext(), YJAMainTopicsListActivity.class);
        intent.putExtra(EXTRA_FOCUS, focusId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.yjatop_activity_enter_anim, 0);
    }
    
    /**
     * ホーム画面へ戻るためのスタートメソッド
     * @param activity
     * @param focusId
     */
    public static void startToBackHome(Activity activity, int focusId) {
    	// Same as start, but also sets EXTRA_IS_HOME.
    	Intent intent = new Intent(activity.getApplicationContext(), YJAMainTopicsListActivity.class);
    	intent.putExtra(EXTRA_FOCUS, focusId);
    	intent.putExtra(EXTRA_IS_HOME, true);
    	activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.yjatop_activity_enter_anim, 0);
    }
    
    /**
     * 直接新規窓でトピックス展開
     * @param activity
     * @param articleId
     * @param sectionId
     * @param title
     * @param url
     * @param focusId
     */
    public static void startShowTopics(Activity activity, int articleId, int sectionId, String title, String url, int focusId) {
    	// Sets ACTION_SHOW_TOPICS so onCreate opens the given article in the mini browser on top
    	// of the list. The extra keys here must match the ones onCreate reads.
    	Intent intent = new Intent(activity.getApplicationContext(), YJAMainTopicsListActivity.class);
    	intent.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS");
    	intent.putExtra("EXTRA_ID", articleId);
    	intent.putExtra("EXTRA_TITLE", title);
    	intent.putExtra("EXTRA_URL", url);
    	intent.putExtra(EXTRA_FOCUS, focusId);
    	intent.putExtra("EXTRA_SECTION_ID", sectionId);
    	activity.startActivityForResult(intent, REQ_CODE);
    	activity.overridePendingTransition(R.anim.yjatop_activity_enter_anim, 0);
    }

	@Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final ListView lv = (ListView) findViewById(android.R.id.list);
        // getItem returns a ModuleItem for header rows and null for empty child rows, so only real
        // articles pass the instanceof check.
        final YJAMainTopicsAdapter adp = (YJAMainTopicsAdapter) lv.getAdapter();
        final Object dataObj = adp.getItem(position);
        if (dataObj instanceof YJAModArticle) {
            final YJAModArticle article = (YJAModArticle) dataObj;
            YJAMiniBrowserActivity.start(this, article.id, article.url, article.title
                    , true, article.sectionId);
            // Read state is saved both in the store and on the in-memory article, so the row shows
            // the read colour when next bound without a reload.
            YJADataArticleStore.setMediafeedAlreadyRead(article.sectionId, article.id);
            article.isAlreadyRead = true;
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and reinflated on each preparation so items do not pile up; the search item is
        // removed for this screen.
        menu.clear();
        getMenuInflater().inflate(R.menu.yjatop_activity_actions, menu);
        menu.removeItem(R.id.menu_search_others);
        
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_settings:
            SettingActivity.startActivity(this);
            return true;
        }
        // Every item, not just settings, is reported as handled.
        return true;
    }

	@Override
	public void onStoreStartUpdate(int sectionId) {
	}
	
	@Override
	public void onStoreChange(int sectionId) {
		// contains autoboxes the int to compare it with the list's Integer entries. Changes for
		// other sections are ignored, while matching ones reload that section and redraw.
		if (mSectionIds.contains(sectionId)) {
			List articles = YJADataArticleStore.getMediafeedArticles(sectionId);
			mAdapter.addArticles(sectionId, articles);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStoreFailed(int sectionId, ErrorModel error) {
	}

}
