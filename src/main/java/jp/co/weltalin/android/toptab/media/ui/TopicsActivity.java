/*
 * Shows a cached feed article's body in a WebView beside a list of headlines grouped into sections
 * of ITEMS_PER_SECTION rows each, a title row followed by eight article slots. onCreate reads the
 * article named by the intent extras. If that article has no stored body, onCreate opens its URL
 * in YJATabBrowserActivity2 and finishes. Tapping a list row decompresses that article's body,
 * wraps it in the header and footer from the raw app_conf XML, and loads it into the same WebView.
 * The store listener is added for every section in onResume and removed in onPause, and each store
 * change clears the checked row and refreshes the adapter.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.weltalin.android.common.YIoUtils;
import jp.co.weltalin.android.toptab.common.util.ToptabScreenUtil;
import jp.co.weltalin.android.toptab.search.ui.ToptabSearchActivity;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser.YJABrowserUtils;
import jp.co.weltalin.android.yjtop.browser.YJASaxAppConfHandler;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.utils.GzipCompress;

import org.xml.sax.SAXException;

public class TopicsActivity extends ListActivity {

	// EXTRA: blog の DB.ID
	private static final String EXTRA_DBID = "EXTRA_DBID";

	// EXTRA: セクション ID
	private static final String EXTRA_SECTIONID = "EXTRA_SECTIONID";

	// EXTRA: 表示項目
	private static final String EXTRA_POSITION = "EXTRA_POSITION";

	// ビュータイプ
	private static final int VIEW_TYPE_LIST_TOP = 0; // リスト先頭
	/**
	 * Both view types are returned by getItemViewType, so they must stay within 0 to
	 * getViewTypeCount() - 1, which here is 0 and 1.
	 */
	private static final int VIEW_TYPE_ARTICLE = 1; // 記事

	// セクション毎の項目数（先頭の項目名を含む）
	private static final int ITEMS_PER_SECTION = 9;

	// WebView の resumeTimers の呼び出し回数
	private static final int MAX_RESUMETIMERS_COUNT = 5;

	// 記事キャッシュなしのフラグ
	private boolean mIsNonCache = false;

	// 初回の onResume では終了処理を抑制
	private boolean mIsFirst = false;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startIntent = getIntent();

		// IntentExtra から読み出す
		YJAModArticle article = getInitialArticle(startIntent);

		// With no article the views are never built, so mWebView stays null; onResume, onPause and
		// onDestroy each check for that.
		if (article == null) {
			finish();
		} else if (article.description.length == 0) {
			// 記事がキャッシュされていない場合

			// Pf/TabBrowserActivity2 起動
			mIsNonCache = true;
			// These flags make a later onResume finish the activity; the first onResume after
			// creation only clears mIsFirst.
			YJATabBrowserActivity2.start(this, article.url);
			mIsFirst = true;

			finish();
		} else {
			// 記事内容表示

			// 既読に変更
			YJADataArticleStore.setMediafeedAlreadyRead(article.sectionId, article.id);

			// The layout must be set before setListAdapter and findViewById, since ListActivity
			// takes its list from this content view.
			setContentView(R.layout.topics_activity); 			// 記事の本文

			setListAdapter(createAdapter());					// 見出しのリスト

			mWebView = (WebView) findViewById(R.id.web_view);	// WebView
			initWebView(mWebView);								// WebView 初期化
			TopicsData data = TopicsData.createFromArticle(article, this); // 表示文字列
			// createFromArticle cannot return null here because the empty-description case was
			// handled above; the base URL lets relative paths in the header and footer resolve, by
			// default against the app assets.
			mWebView.loadDataWithBaseURL(data.urlBase, data.url, "text/html", "utf-8", null);
			setTitle(article.title);

			// リストの初期選択項目
			int startPosition = getInitialPosition(startIntent);
			// If no section id matches, selSection stays 0 and the first section is shown; for a
			// match at index 2 with startPosition 3, sectionTop is 18 and row 22 is checked.
			int selSection = 0;
			for (int i = 0; i < TopicsUtil.SECTIONS.length; i++) {
				if (TopicsUtil.SECTIONS[i].id == article.sectionId) {
					// セクション発見
					selSection = i;
					break;
				}
			}
			int sectionTop = selSection * ITEMS_PER_SECTION;
			setSelection(sectionTop);	// リストをスクロール
			getListView().setItemChecked(sectionTop + startPosition + 1, true); // +1: セクション項目は飛ばす

			// ユニーク PVカウンター
			sendPvCount(selSection);

			// ヘッダーを設定
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.header_mediafeed_article);
			initHeader((ViewGroup) actionBar.getCustomView());
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			// 読み込み完了の受信
			mStoreChangeListener = createStoreChangeListener();

			/* 背景を簡素化 */
			getWindow().setBackgroundDrawable(null);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearHistory();
			mWebView.clearView();
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			unregisterForContextMenu(mWebView);
			try {
				// The WebView is detached from its parent before destroy(); any exception here is
				// swallowed so destroy() and the null reset still run.
				ViewGroup parent = (ViewGroup) mWebView.getParent();
				if (parent != null) {
					parent.removeView(mWebView);
				}
			} catch (Exception e) {
			}
			mWebView.destroy();
			mWebView = null;
		}

	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Registration here is paired with removal in onPause, so store updates reach the list
		// only while it is in the foreground.
		for (TopicsUtil.Section section : TopicsUtil.SECTIONS) {
			DataStoreReceiver.addListener(section.id, mStoreChangeListener);
		}
		super.onResume();

		if (mWebView != null) {
			YJABrowserUtils.onResume(mWebView);
			// resumeTimers is called MAX_RESUMETIMERS_COUNT times, which is five, after the
			// helper's onResume.
			for (int i = 0; i < MAX_RESUMETIMERS_COUNT; i++) {
				mWebView.resumeTimers();
			}
		}

		// This applies only on the no-cache path, where onCreate already called finish().
		if (mIsNonCache) {
			if (mIsFirst) {
				mIsFirst = false;
			} else {
				finish();
			}
		}

	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		for (TopicsUtil.Section section : TopicsUtil.SECTIONS) {
			DataStoreReceiver.removeListener(section.id, mStoreChangeListener);
		}
		if (mWebView != null) {
			YJABrowserUtils.onPause(mWebView);
			mWebView.pauseTimers();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// アップ用ボタン：　一覧画面に戻る
			YJASrdService.sendRdsigTopicsUpButton();
			// Returning true marks the home item handled, so the superclass never sees it.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/* (非 Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Example: position 20 gives section 2 and article 1, the second article of the third
		// section; position 18 gives article -1, a title row, which is ignored.
		int sectionID = position / ITEMS_PER_SECTION; // セクション番号
		int articleID = position % ITEMS_PER_SECTION - 1; // セクション内の記事番号
		if (articleID >= 0) {
			List<YJAModArticle> articles = YJADataArticleStore.getMediafeedArticles(
					TopicsUtil.getSectionId(sectionID), false);
			if (articles != null && articles.size() > articleID) {
				YJAModArticle article = articles.get(articleID);
				TopicsData data = TopicsData.createFromArticle(article, this); // 表示文字列
				// A null result means the article has no stored body, so it opens in the browser
				// and the WebView keeps its current page.
				if (data == null) {
					// 記事がキャッシュされていない場合は Pf/TabBrowserActivity2 で開く
					YJATabBrowserActivity2.start(this, article.url);
					return;
				}
				mWebView.loadDataWithBaseURL(data.urlBase, data.url, "text/html", "utf-8", null);
				setTitle(article.title);

				// 訪問した項目と表示
				TopicsArticleText textView = (TopicsArticleText)v;
				// The cast holds because only article rows reach this point, and those rows are
				// inflated from the TopicsArticleText layout.
				textView.setVisited(true);
				YJADataArticleStore.setMediafeedAlreadyRead(article.sectionId, article.id);

				// ユニーク PVカウンター
				sendPvCount(sectionID);

				// SRDSIG：　新しい記事を選択
				sendRdsigOnSelected(sectionID);
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// 画面の縦横切り替え時にリストの横幅を再設定
		ListView listView = getListView();
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// The width is read again from resources so a value that differs by orientation takes
		// effect; invalidateViews then rebinds the rows, and getArticleView resets text size on
		// recycled views.
		layoutParams.width = getResources().getDimensionPixelSize(R.dimen.topics_list_dropdown_width);
		listView.setLayoutParams(layoutParams);

		// リストの表示を更新
		listView.invalidateViews();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 戻るキー：　SRDSIG
		YJASrdService.sendRdsigTopicsBackkey();
		super.onBackPressed();
	}

	/**
	 * TopicsActivity を開始します。
	 * @param activity Activity
	 * @param article 記事：　この記事を表示します。
	 * @param position リスト先頭からのこの記事の項目位置
	 */
	public static void start(Activity activity, YJAModArticle article, int position) {
		// The three extras are read back by getInitialArticle and getInitialPosition in onCreate.
		Intent intent = new Intent(activity.getApplicationContext(), TopicsActivity.class);
		intent.putExtra(EXTRA_DBID, article.id);
		intent.putExtra(EXTRA_SECTIONID, article.sectionId);
		intent.putExtra(EXTRA_POSITION, position);
		activity.startActivity(intent);
	}

	// WebView: 記事の本文表示用
	private WebView mWebView;

	// データストア更新の受信
	private ForegroundStoreChangeListener mStoreChangeListener;

	/*
	 * WebView を初期化します
	 */
	private void initWebView(WebView webView) {
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		YJABrowserUtils.initWebView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// When launchYMap does not take the URL, the section index comes from the checked
				// row, for example row 22 gives section 2.
				if (!YJALauncherHelper.launchYMap(getApplicationContext(), url)) {
					// 選択位置からセクション番号を抽出
					int section = getListView().getCheckedItemPosition() / ITEMS_PER_SECTION;

					// SRDSIG：　WebView のクリック
					sendRdsigOnWebViewClick(section);

					// Pf/TabBrowserActivity2 で開く
					YJATabBrowserActivity2.start(TopicsActivity.this, url);
				}
				// Returning true for every URL means the WebView never navigates away from the
				// article itself.
				return true;
			}
		});
	}

	/*
	 * Adapter を作成します
	 */
	private BaseAdapter createAdapter() {
		final LayoutInflater inflater = getLayoutInflater();
		return new BaseAdapter() {

			@Override
			public int getCount() {
				// Every section always takes nine rows, so missing articles appear as placeholder
				// rows rather than shortening the list.
				return TopicsUtil.SECTIONS.length * ITEMS_PER_SECTION;
			}

			@Override
			public Object getItem(int i) {
				// The store is queried on every call, and null is returned for title rows and for
				// slots past the end of a section's list.
				int section = i / ITEMS_PER_SECTION;	// 項目番号からセクション番号を計算
				int article = (i % ITEMS_PER_SECTION) - 1;	// セクションからの記事番号を計算
				if (article >= 0) {
					List<YJAModArticle> articles = YJADataArticleStore.getMediafeedArticles(
							TopicsUtil.getSectionId(section), false);
					if (articles != null && articles.size() > article) {
						return articles.get(article);
					}
				}
				return null;
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				switch (getItemViewType(position)) {
				case VIEW_TYPE_LIST_TOP:
					return getListTopView(position, view, parent);
				case VIEW_TYPE_ARTICLE:
					return getArticleView(position, view, parent);
				default:
					return null;
				}
			}

			private View getListTopView(int position, View view, ViewGroup parent) {
				TextView text;
				if (view == null) {
					text = (TextView) inflater.inflate(R.layout.topics_list_item_title, parent, false);
				} else {
					text = (TextView) view;
				}
				text.setText(TopicsUtil.getSectionString(position / ITEMS_PER_SECTION));
				return text;
			}

			private View getArticleView(int i, View view, ViewGroup parent) {
				TopicsArticleText text;
				if (view == null) {
					text = (TopicsArticleText) inflater.inflate(R.layout.topics_list_item_article, parent, false);
				} else {
					text = (TopicsArticleText) view;
					// Only recycled views have their text size reset; freshly inflated views use
					// the size from their layout.
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.topics_list_dropdown_text_size));
				}
				YJAModArticle article = (YJAModArticle) getItem(i);
				if (article != null) {
					text.setArticle(article);
				} else {
					// Only the first article slot of an empty section, where i % 9 == 1, shows the
					// no-article message; later empty slots are blank and drawn as visited.
					if (i % ITEMS_PER_SECTION - 1 == 0) {
						// セクション先頭の記事が無い場合はメッセージを表示
						text.setNoArticleText(R.string._no_article_title);
					} else {
						text.setNoArticle();
					}
				}
				return text;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Rows 0, 9, 18 and so on are section titles and all other rows are articles.
				return (position % ITEMS_PER_SECTION == 0) ? VIEW_TYPE_LIST_TOP : VIEW_TYPE_ARTICLE;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				// Title rows and empty slots are disabled, so they cannot be clicked or checked.
				return getItemViewType(position) == VIEW_TYPE_ARTICLE && getItem(position) != null;
			}

		};
	}

	/*
	 * データストア更新時にリストを更新するリスナーを作成します
	 */
	private ForegroundStoreChangeListener createStoreChangeListener() {
		return new ForegroundStoreChangeListener(this) {

			@Override
			protected void handleStoreStartUpdate(int sectionId) {
			}

			@Override
			protected void handleStoreFailed(int sectionId, ErrorModel error) {
			}

			@Override
			protected void handleStoreChange(int sectionId) {
				// 選択を解除
				ListView listView = getListView();
				// The start and failure callbacks do nothing; on a change the checked row is
				// cleared first, then notifyDataSetChanged makes getItem read the store again.
				listView.setItemChecked(listView.getCheckedItemPosition(), false);

				// 表示更新
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				adapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Intent から記事を取得します。
	 * @param intent Intent
	 * @return 現在選択されている記事
	 */
	private static YJAModArticle getInitialArticle(Intent intent) {
		// Missing extras fall back to section -1 and id 0, which are passed to the store
		// unchanged.
		int sectionId = intent.getIntExtra(EXTRA_SECTIONID, -1);
		return YJADataArticleStore.getMediafeedArticleContent(sectionId, intent.getIntExtra(EXTRA_DBID, 0));
	}

	/**
	 * 初期の選択位置を取得します。
	 * @param intent Intent
	 * @return 初期の選択位置。存在しない場合は 0
	 */
	private static int getInitialPosition(Intent intent) {
		// The default of 0 selects the first article row of the section.
		return intent.getIntExtra(EXTRA_POSITION, 0);
	}

	// 表示するデータ
	static class TopicsData {
		String urlBase;
		String url; // 表示する HTML
		private TopicsData() {}

		/**
		 * 記事から TopicsData を作成します。
		 * @param article 記事
		 * @return TopicsData。本文が無い場合は null
		 */
		static TopicsData createFromArticle(YJAModArticle article, Context context) {
			// The null result for an empty description is what callers use to fall back to the
			// browser.
			if (article.description.length == 0) {
				return null;
			}

			TopicsData data = new TopicsData();

			// The config is parsed again on every call with a handler bound to the article's
			// section; parse errors are only printed, and the stream is always closed.
			InputStream in = context.getResources().openRawResource(R.raw.app_conf);
			YJASaxAppConfHandler conf = new YJASaxAppConfHandler(article.sectionId);
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, conf);
			} catch (IOException e) {
				e.printStackTrace();

			} catch (SAXException e) {
				e.printStackTrace();
			} finally {
				YIoUtils.close(in);
			}

			String urlBase = conf.getLocal();
			if (urlBase == null) {
				// 設定が無い場合の既定値
				urlBase = "file:///android_asset/";

			}

			String head = conf.getHeader();
			String foot = conf.getFooter();
			String body = GzipCompress.decompress(article.description);
			data.urlBase = urlBase;
			// The url field holds the full HTML page: header, then the decompressed body, then
			// footer.
			data.url = head + body + foot;
			return data;
		}
	}

	/**
	 * ヘッダーを初期化します。
	 * @param header ヘッダー
	 */
	private void initHeader(ViewGroup header) {
		// 検索ボックス
		header.findViewById(R.id.search_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starting the expression with a string literal makes each + a text join, so the
				// screen size type, orientation type and "0" are concatenated.
				String screenCode = "" + ToptabScreenUtil.getScreenSizeType(getResources())
						+ ToptabScreenUtil.getScreenOrientationType(getResources())
						+ "0";
				YJASrdService.sendRdsigHeaderSearch(YJASrdService.HEADER_SEARCH_FROM_TOPICS, YJASrdService.HEADER_SEARCH_TYPE_BOX, screenCode);
				// The search box and button both open the same search screen; only the box sends
				// the screen code with its signal.
				ToptabSearchActivity.start(TopicsActivity.this, 6);
			}
		});
		// 検索ボタン
		header.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				YJASrdService.sendRdsigHeaderSearch(YJASrdService.HEADER_SEARCH_FROM_TOPICS, YJASrdService.HEADER_SEARCH_TYPE_BUTTON);
				ToptabSearchActivity.start(TopicsActivity.this, 6);
			}
		});
		// 天気ボタンを非表示にします
		header.findViewById(R.id.weather_zipcode).setVisibility(View.GONE);
	}

	/**
	 * ユニーク PV カウントを送信します
	 * @param section セクション
	 */
	private void sendPvCount(int section) {
		if (section < 0 && TopicsUtil.SECTIONS.length <= section) {
			return;
		}

		String adJson = null;
		// Section ids not listed leave adJson null, so nothing is sent for them.
		int id = TopicsUtil.SECTIONS[section].id;
		switch (id) {
		case 1:
			adJson = "2080283052";
			break;
		case 2:
			adJson = "2080283047";
			break;
		case 4:
			adJson = "2080283051";
			break;
		case 5:
			adJson = "2080283046";
			break;
		case 20:
			adJson = "2080283045";
			break;
		case 21:
			adJson = "2080283049";
			break;
		case 22:
			adJson = "2080283048";
			break;
		case 23:
			adJson = "2080283050";
			break;
		case 24:
			adJson = "2080283044";
			break;
		}

		if (!TextUtils.isEmpty(adJson)) {
			YJAAdSdkUtil.sendPvCount(adJson);
		}
	}

	/**
	 * 選択時の SRDSIG を発行します。
	 * @param section セクション番号
	 */
	private void sendRdsigOnSelected(int section) {
		if (section < 0 && TopicsUtil.SECTIONS.length <= section) {
			return;
		}

		// The section's id, not its list index, is sent with the signal.
		YJASrdService.sendRdsigTopicsSelectArticle(TopicsUtil.SECTIONS[section].id);
	}

	/**
	 * WebView クリック時の SRDSIG を発行します
	 * @param section セクション番号
	 */
	final void sendRdsigOnWebViewClick(int section) {
		if (section < 0 && TopicsUtil.SECTIONS.length <= section) {
			return;
		}

		// The id is looked up from the index derived from the checked row.
		int id = TopicsUtil.SECTIONS[section].id;
		YJASrdService.sendRdsigTopicsNewsLink(id);
	}
}
