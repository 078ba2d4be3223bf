/*
 * Base search screen: onCreate builds the layout and wires the listeners. performSearch then opens
 * a URL made from the selected tab's host, the subclass's fr tag and the encoded query, and adds
 * the query to the assist history. Shared static flags track leaving via the home key:
 * onUserLeaveHint sets sessionFlag, a following focus loss sets sessionFlagSecondary, and
 * regaining focus clears both. onPause uses them to decide between finishing and moving the task
 * back.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.weltalin.android.ycommonwidget.CountTracker;
import jp.co.weltalin.android.ycommonwidget.HomeActivityChecker;
import jp.co.weltalin.android.ycommonwidget.R;
import jp.co.weltalin.android.ycommonwidget.YCommonWidgetSettingsActivity;

public abstract class AbsSearchActivity extends Activity {

	/**
	 * Static, so shared by every instance; cleared in onCreate and onDestroy, and in onResume
	 * unless sessionFlagSecondary is also set.
	 */
	static boolean sessionFlag = false;
	private static boolean sessionFlagSecondary = false;
	protected static boolean widgetLaunched = false;

	protected SearchController assistController;
	protected CountTracker serviceHelper = null;
	protected CloseDialogReceiver closeDialogReceiver = null;
	/**
	 * Read and reset on every onPause; finishes the activity only when sessionFlag is also true.
	 */
	boolean finishPending = false;
	/**
	 * Taken from the intent extra in onCreate and again in onNewIntent, so a reused instance
	 * follows the latest intent.
	 */
	boolean finishOnPause = false;
	/**
	 * When non-null it is passed to SearchIntentBuilder for both searches and logo clicks.
	 */
	protected String extraQuery = null;
	/**
	 * Stays "common" unless the intent carries a widget type; forwarded to the settings screen.
	 */
	public String widgetType = "common";

	protected abstract String getTopUrl();

	protected abstract String getFrTag();

	protected abstract String getDefaultFrTag();

	final String getQueryText() {
		EditText query = (EditText) findViewById(R.id.ycommonwidget_search_query);
		// The cast requires the field's Editable to be a SpannableStringBuilder.
		return ((SpannableStringBuilder) (query.getText())).toString();
	}

	final boolean hideKeyboard(View v) {
		return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	final void submitQuery() {
		String queryText = getQueryText();
		performSearch(queryText);
	}

	final void performSearch(String queryText) {

		final View query = findViewById(R.id.ycommonwidget_search_query);
		hideKeyboard(query);

		// アクティブなタブのホストを取得し URL を生成
		SearchTab tab = (SearchTab) findViewById(R.id.ycommonwidget_search_search_tab);
		String host = tab.getSelectedHost();

		queryText = queryText.trim();
		String encodedQuery = "";
		try {
			encodedQuery = URLEncoder.encode(queryText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 はサポートされてるのでここは通らない
		}
		String url = "http://" + host + "/search?fr=" + getFrTag() + "&ei="
				+ "UTF-8" + "&p=" + encodedQuery;

		if (!"".equals("")) {
			url += "&";
		}

		SearchIntentBuilder builder = new SearchIntentBuilder(this, url);
		if (extraQuery != null) {
			builder.setExtraQuery(extraQuery);
		}
		Intent intent = builder.build();
		startActivity(intent);

		// Only a non-empty trimmed query is recorded in the history.
		if (!queryText.equals("")) {
			assistController.addQuery(queryText);
		}

		// Stored so the next SearchTab created restores this host.
		tab.saveSelectedTab();
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		final Intent intent = getIntent();
		final String action = intent.getAction();

		if (Intent.ACTION_MAIN.equals(action)) {
		}
		widgetLaunched = intent.getBooleanExtra("widget", false);

		sessionFlag = false;
		sessionFlagSecondary = false;

		// Must come before setContentView, as Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ycommonwidget_search_main);

		final EditText query = (EditText) findViewById(R.id.ycommonwidget_search_query);
		query.setOnFocusChangeListener(new SearchFocusListener(this));
		query.setOnKeyListener(new SearchKeyListener(this));

		final View search_frame = findViewById(R.id.ycommonwidget_search_frame);
		// Posted so the touch area is set up after layout has given the logo button its bounds.
		search_frame.post(new LogoTouchAreaSetup(this));

		final SearchTab tab = (SearchTab) findViewById(R.id.ycommonwidget_search_search_tab);
		tab.setOnCheckedChangeListener(new SearchTabCheckListener(tab));
		tab.updateTabShadows();

		assistController = new SearchController(this);
		assistController.connectAssist();

		serviceHelper = new CountTracker(this);

		IntentFilter iFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		closeDialogReceiver = new CloseDialogReceiver(this, (byte) 0);
		// Unregistered in onDestroy.
		registerReceiver(closeDialogReceiver, iFilter);

		finishOnPause = getIntent().getBooleanExtra(
				"jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", false);
		String widget = getIntent().getStringExtra(
				"jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
		if (widget != null) {
			widgetType = widget;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item 11 gets its real title in onPrepareOptionsMenu from the current assist state; the
		// ids double as the menu order.
		menu.add(0, 11, 11, "");
		menu.add(0, 101, 101, R.string.ycommonwidget_menu_text_clear_searchhistory);
		menu.add(0, 1, 1, R.string.ycommonwidget_menu_text_info);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		assistController.disconnectAssist();
		sessionFlag = false;
		sessionFlagSecondary = false;

		if (closeDialogReceiver != null) {
			unregisterReceiver(closeDialogReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finishOnPause = intent.getBooleanExtra(
				"jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE", false);
		String widget = intent.getStringExtra(
				"jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE");
		if (widget != null) {
			widgetType = widget;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case 1: // ミニアプリについて
			Intent settingsIntent = new Intent(getApplicationContext(),
					YCommonWidgetSettingsActivity.class);
			settingsIntent.setAction(Intent.ACTION_VIEW);
			settingsIntent.putExtra(
					"jp.co.weltalin.android.ycommonwidget.EXTRA_TASK_TO_BACK_WHEN_ONPAUSE",
					true);
			settingsIntent.putExtra(
					"jp.co.weltalin.android.ycommonwidget.EXTRA_WIDGET_TYPE", widgetType);
			startActivity(settingsIntent);
			break;
		case 11: // 検索アシスト
			// The toggle is chosen by the title onPrepareOptionsMenu set: if the item reads as the
			// "off" text, assist is turned off.
			if (getString(R.string.ycommonwidget_menu_text_assist_off).contentEquals(item.getTitle())) {
				assistController.setAssistEnabled(false);
			} else {
				assistController.setAssistEnabled(true);
			}
			break;
		case 101: // 検索履歴の消去
			assistController.clearHistory();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Example: after the home key (sessionFlag true) with finishPending set, the activity
		// finishes. Without a leave hint, a non-root task with finishOnPause moves to the back
		// only when no home activity is found.
		boolean finishNow = false, moveAndFinish = false;
		if (sessionFlag) {
			if (finishPending) {
				finishNow = true;
			}
		} else {
			if (!isTaskRoot() && finishOnPause) {
				moveAndFinish = true;
			}
		}
		finishPending = false;

		if (moveAndFinish) {
			if (!HomeActivityChecker.hasHomeActivity(getApplicationContext())) {
				moveTaskToBack(true);
			}
		}

		if (finishNow) {
			if (!isFinishing()) {
				finish();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		MenuItem item = menu.findItem(11);
		if (assistController.assistEnabled) {
			item.setTitle(getString(R.string.ycommonwidget_menu_text_assist_off));
		} else {
			item.setTitle(getString(R.string.ycommonwidget_menu_text_assist_on));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both flags survive a resume only when both are set; a leave hint with no focus loss
		// after it is dropped.
		if (!sessionFlag || !sessionFlagSecondary) {
			sessionFlag = false;
			sessionFlagSecondary = false;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		sessionFlag = true;

		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// Both branches cannot fire in one call, since they need opposite hasFocus values.
		if (sessionFlag && !hasFocus) {
			sessionFlagSecondary = true;
		}
		if (sessionFlagSecondary && hasFocus) {
			sessionFlagSecondary = false;
			sessionFlag = false;
		}

		super.onWindowFocusChanged(hasFocus);
	}
}
