/*
 * Shows a horizontally scrolling grid of video topic articles from VideoTopicsProvider, with a
 * loading view and a failed view that share the grid's height. Data store events (after
 * bindStoreChange) and onResume call update, which rebuilds the adapter only when the provider
 * returns a different list object. The adapter list holds the articles plus a blank cell inserted
 * at index 1 and a ranking cell appended at the end, and getItemViewType maps positions to four
 * view kinds. Sizes come from a Dimensions object cached per window width in dp and read through
 * getCachedDimensions. The context must be an Activity, because the listeners, inflation and
 * navigation cast it.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.common.YStringUtils;
import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.media.model.VideoTopicsArticle;
import jp.co.weltalin.android.toptab.media.provider.VideoTopicsProvider;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.service.ImageJob.ImageJob;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;

public class VideoTopicsView extends FrameLayout implements ToptabModule {

	/**
	 * Grid holding the article cells; its height follows the current Dimensions.
	 */
	TwoWayGridView mGridView;
	private View mLoadingView;
	private View mFailedView;

	private DataStoreReceiver.ForegroundStoreChangeListener mStoreChangeListener;
	/**
	 * Last list object returned by VideoTopicsProvider, compared by reference in update; it is
	 * null after a loading update.
	 */
	private List mArticles;
	/**
	 * Window width in dp, used as the key into mDimenCache and as part of each mTextCache key.
	 */
	private int mWindowWidthDp;
	/**
	 * Maps window width in dp to its Dimensions; filled in initialize and onWindowWidthChanged so
	 * that getCachedDimensions finds an entry.
	 */
	private SparseArray mDimenCache;
	/**
	 * Ellipsized single-line titles keyed by the title joined with the width dp as a string, so
	 * "Cats" at 360 becomes "Cats360"; cleared whenever the article list changes.
	 */
	private HashMap mTextCache;
	/**
	 * Title colors: index 0 for unread articles, index 1 for read ones.
	 */
	int[] mTextColors = new int[2];

	public VideoTopicsView(Context context) {
		super(context);
		initialize();
	}

	public VideoTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public VideoTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Shared by all constructors: inflates the layout into this view, wires the grid listeners and
	 * seeds the caches, so getCachedDimensions works before any width change.
	 */
	private void initialize() {
		inflate(getContext(), R.layout.video_topics_view, this);
		mGridView = (TwoWayGridView) findViewById(R.id.video_topics_grid);
		mGridView.setOnItemClickListener(createOnItemClickListener());
		mGridView.setOnScrollListener(createOnScrollListener());
		mLoadingView = findViewById(R.id.video_topics_loading);
		mFailedView = findViewById(R.id.video_topics_failed);

		mStoreChangeListener = createStoreChangeListener();

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		// Truncating division; for example, 1080 pixels at density 3.0 gives 360 dp.
		mWindowWidthDp = (int) ((float) metrics.widthPixels / metrics.density);
		mDimenCache = new SparseArray();
		mDimenCache.append(mWindowWidthDp, new Dimensions(res));
		mTextCache = new HashMap();
		mTextColors[0] = res.getColor(R.color.video_topics_article_title);
		mTextColors[1] = res.getColor(R.color.video_topics_article_title_visited);
	}

	/**
	 * Must be paired with unbindStoreChange, which removes the same listener under the same tag.
	 */
	@Override
	public void bindStoreChange() {
		// data store tag of the video topics
		DataStoreReceiver.addListener(-10002, mStoreChangeListener);
	}

	@Override
	public void unbindStoreChange() {
		DataStoreReceiver.removeListener(-10002, mStoreChangeListener);
	}

	/**
	 * Looks up or creates the Dimensions for the new width, then gives the grid, loading and
	 * failed views the same height so that switching between them keeps the strip size.
	 */
	@Override
	public void onWindowWidthChanged(int windowWidthDp) {
		mWindowWidthDp = windowWidthDp;
		Dimensions dim = (Dimensions) mDimenCache.get(mWindowWidthDp);
		if (dim == null) {
			dim = new Dimensions(getContext().getResources());
			mDimenCache.append(mWindowWidthDp, dim);
		}
		ViewGroup.LayoutParams layoutParams = mGridView.getLayoutParams();
		layoutParams.height = dim.height;
		mGridView.setLayoutParams(layoutParams);

		layoutParams = mLoadingView.getLayoutParams();
		layoutParams.height = dim.height;
		mLoadingView.setLayoutParams(layoutParams);

		layoutParams = mFailedView.getLayoutParams();
		layoutParams.height = dim.height;
		mFailedView.setLayoutParams(layoutParams);
	}

	/**
	 * Layout requests on this view are dropped; within this class only update reaches
	 * FrameLayout.requestLayout, after it sets a new adapter.
	 */
	@Override
	public void requestLayout() {
		// No op
	}

	/**
	 * These three helpers only toggle the loading and failed views; the grid's visibility is never
	 * changed here.
	 */
	private void layoutLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mFailedView.setVisibility(View.GONE);
	}

	private void layoutFailed() {
		mLoadingView.setVisibility(View.GONE);
		mFailedView.setVisibility(View.VISIBLE);
	}

	private void layout() {
		mLoadingView.setVisibility(View.GONE);
		mFailedView.setVisibility(View.GONE);
	}

	/**
	 * With showLoading true the stored list is dropped, so the next update(false) treats any list
	 * from the provider as new, even the same object. Otherwise a list identical by reference to
	 * mArticles leaves everything as it is, including any loading or failed view shown.
	 */
	final void update(boolean showLoading) {
		if (showLoading) {
			mArticles = null;
			layoutLoading();
		} else {
			List articles = VideoTopicsProvider.getVideoTopicsArticles();
			if (articles != mArticles) {
				mArticles = articles;
				mTextCache.clear();
				// Null or empty lists show the failed view; the old adapter stays on the grid.
				if (articles == null || articles.size() <= 0) {
					layoutFailed();
				} else {
					layout();
					// Articles a0, a1, a2 become a0, blank, a1, a2, blank, which getItemViewType
					// reads as types 0, 1, 2, 2, 3.
					List viewItemList = new ArrayList();
					viewItemList.addAll(articles);
					viewItemList.add(1, new VideoTopicsArticle());
					viewItemList.add(new VideoTopicsArticle());
					mGridView.setAdapter(createAdapter(viewItemList));
					// Called explicitly because this class's requestLayout override does nothing.
					super.requestLayout();
				}
			}
		}

	}

	@Override
	public void onResume(boolean readDataStore) {
		// Reloads from the provider only when the caller asks for a data store read.
		if (readDataStore) {
			update(false);
		}
	}

	@Override
	public void onPause() {

	}

	/**
	 * The start of a store update shows the loading view; both a completed change and a failure
	 * reread the provider through update(false).
	 */
	private DataStoreReceiver.ForegroundStoreChangeListener createStoreChangeListener() {
		return new DataStoreReceiver.ForegroundStoreChangeListener((Activity) getContext()) {
			@Override
			protected void handleStoreStartUpdate(int tag) {
				update(true);
			}

			@Override
			protected void handleStoreChange(int tag) {
				update(false);
			}

			@Override
			protected void handleStoreFailed(int tag, ErrorModel errorModel) {
				update(false);
			}
		};
	}

	/**
	 * Checks only the encoded part after the scheme, so any scheme followed by that host and path
	 * prefix matches, while a host without the www prefix does not.
	 */
	static boolean isYoutubeEmbedUri(Uri uri) {
		return uri.getEncodedSchemeSpecificPart().startsWith("//www.youtube.com/embed/");
	}

	private TwoWayAdapterView.OnItemClickListener createOnItemClickListener() {
		return new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
				// Types follow getItemViewType: 1 is the blank cell, 3 is the ranking cell that
				// opens a fixed ranking page, and the rest are articles.
				int type = parent.getAdapter().getItemViewType(position);
				if (type == 1) {
					// The blank cell has no article and is treated as a state that cannot be
					// clicked.
					throw new IllegalStateException();
				}

				if (type == 3) {
					YJATabBrowserActivity2.start((Activity) VideoTopicsView.this.getContext(),
							"http://videotopics.weltalin.co.jp/ranking/videolist/official/all/");
					return;
				}

				VideoTopicsArticle article = (VideoTopicsArticle) parent.getAdapter().getItem(position);

				boolean isYoutube;
				// Any exception while parsing or checking the player URL ends the click with no
				// navigation, page-view count or read marking.
				try {
					isYoutube = isYoutubeEmbedUri(Uri.parse(article.player));
				} catch (Exception e) {
					return;
				}
				if (isYoutube) {
					// From Jelly Bean on, embed URLs open in VideoLightboxActivity. Older versions
					// get a browser URL built from the text after the last slash, so an embed path
					// ending in abc42 becomes a watch URL with v=abc42.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						VideoLightboxActivity.start((Activity) VideoTopicsView.this.getContext(), article.player);
					} else {
						String uri;
						int slashPos = article.player.lastIndexOf('/');
						// A player string without a slash is opened unchanged.
						if (slashPos < 0 || slashPos >= article.player.length()) {
							uri = article.player;
						} else {
							uri = "http://www.youtube.com/watch?v=" + article.player.substring(slashPos + 1);
						}
						YJATabBrowserActivity2.start((Activity) VideoTopicsView.this.getContext(), uri);
					}
				} else {
					YJATabBrowserActivity2.start((Activity) VideoTopicsView.this.getContext(), article.player);
				}

				YJAAdSdkUtil.sendPvCount("YOUR_PV_SPACE_ID");

				// Position 1 never reaches here, so this gives the 1-based article rank: position
				// 0 logs 1, position 2 logs 2 and position 3 logs 3.
				int logId = (position < 2) ? 0 : (position - 1);
				logId += 1;

				YJASrdService.sendRdsigHomeVideoThumbnail(logId);

				// Marks the article read once. The flag lives on the list item, the provider
				// records the link, and the clicked cell's title is recolored at once instead of
				// waiting for getView.
				if (!article.isAlreadyRead) {
					article.isAlreadyRead = true;
					VideoTopicsProvider.setAlreadyRead(article.link);
					((ViewHolder) view.getTag()).title
							.setTextColor(mTextColors[article.isAlreadyRead ? 1 : 0]);
				}
			}
		};
	}

	private TwoWayAbsListView.OnScrollListener createOnScrollListener() {
		return new TwoWayAbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(TwoWayAbsListView view, int scrollState) {
				// The first touch scroll hides the credit view and removes this listener, so this
				// runs at most once.
				if (scrollState == TwoWayAbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					VideoTopicsView.this.findViewById(R.id.video_topics_credit).setVisibility(View.GONE);
					mGridView.setOnScrollListener(null);
				}
			}

			@Override
			public void onScroll(TwoWayAbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// do nothing
			}
		};
	}

	/**
	 * Throws if no Dimensions exists for mWindowWidthDp; initialize and onWindowWidthChanged keep
	 * one present.
	 */
	final Dimensions getCachedDimensions() {
		Dimensions dim = (Dimensions) mDimenCache.get(mWindowWidthDp);
		if (dim == null) {
			throw new IllegalStateException("Not correctly initialized");
		}
		return dim;
	}

	/**
	 * Inflated against the parent only for its layout params and not attached; getView and the
	 * click listener read back the ViewHolder tag.
	 */
	final View createTopArticleView(ViewGroup parent) {
		ViewGroup view = (ViewGroup) ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.video_topics_top_article_view, parent, false);
		view.setTag(new ViewHolder(view));
		return view;
	}

	/**
	 * Blank cell as wide as the large item with zero height, used at position 1.
	 */
	final View createPaddingView() {
		Dimensions dim = getCachedDimensions();
		View view = new View(getContext());
		view.setLayoutParams(new TwoWayAbsListView.LayoutParams(dim.largeItemWidth, 0));
		return view;
	}

	final View createArticleView(ViewGroup parent) {
		ViewGroup view = (ViewGroup) ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.video_topics_article_view, parent, false);
		view.setTag(new ViewHolder(view));
		return view;
	}

	/**
	 * The ranking cell's root is used as a TextView by getView and carries no ViewHolder.
	 */
	final View createRankingView(ViewGroup parent) {
		return ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.video_topics_ranking_view, parent, false);
	}

	static void updateTopArticleViewDimensions(ViewHolder viewHolder, Dimensions dim) {
		viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.largeTextSize);
	}

	/**
	 * Applied only when a cell is created or its width no longer matches, since these values
	 * change with Dimensions and not with the article.
	 */
	static void updateArticleViewDimensions(ViewHolder viewHolder, Dimensions dim) {
		int padding = dim.padding;
		viewHolder.copyright.setPadding(padding, padding, padding, padding);
		viewHolder.textBox.setPadding(padding, dim.paddingTop, padding, padding);
		viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.textSize);
	}

	static void updateRankingViewDimensions(TextView view, Dimensions dim) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.textSize);
	}

	final void setArticleViewData(ViewHolder viewHolder, VideoTopicsArticle article) {
		Dimensions dim = getCachedDimensions();

		// Tags the ImageView with a token from the enclosure's hash before queuing its load, so a
		// recycled view carries the token of the image it should now show.
		viewHolder.image.setTag(new ImageJob.Token(article.enclosure.hashCode()));
		ImageTaskThread.enque(article.enclosure, viewHolder.image, android.R.color.transparent);

		// multi-line text titles are shown as is, others are ellipsized to one line
		boolean multiLine = (viewHolder.title.getInputType()
				& (InputType.TYPE_MASK_CLASS | InputType.TYPE_TEXT_FLAG_MULTI_LINE))
				== (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// The mask keeps the class bits and the multi-line flag, so multiLine holds only for a
		// text class with that flag set.
		if (multiLine) {
			viewHolder.title.setText(article.title);
		} else {
			// Caches the ellipsized line per title and width dp, so rebinding a recycled cell
			// skips measuring the text again.
			CharSequence line = (CharSequence) mTextCache.get(article.title + mWindowWidthDp);
			if (line == null) {
				line = YStringUtils.ellipsize(dim.textWidth, 1000, viewHolder.title.getPaint(), article.title);
				mTextCache.put(article.title + mWindowWidthDp, line);
			}
			viewHolder.title.setText(line);
		}

		viewHolder.title.setTextColor(mTextColors[article.isAlreadyRead ? 1 : 0]);
		viewHolder.credit.setText(article.credit);
		viewHolder.copyright.setText(article.author);

		// The new icon shows for articles published less than 31 minutes ago (31 * 60 * 1000 ms).
		if (System.currentTimeMillis() - article.pubDate.getTime() < 31 * 60 * 1000) {
			viewHolder.newIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Every getView reads the current Dimensions, so cells resize as they are rebound after a
	 * width change.
	 */
	private ArrayAdapter createAdapter(List list) {
		return new ArrayAdapter(getContext(), 0, list) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Dimensions dim = VideoTopicsView.this.getCachedDimensions();
				int type = getItemViewType(position);
				VideoTopicsArticle article = (VideoTopicsArticle) getItem(position);
				ViewGroup.LayoutParams layoutParams;
				if (type == 0) {
					/**
					 * Large article item
					 */
					View view = convertView == null ?
							VideoTopicsView.this.createTopArticleView(parent) : convertView;
					layoutParams = view.getLayoutParams();
					// Recycled views are resized only when their width differs from the current
					// Dimensions.
					if (layoutParams.width != dim.largeItemWidth) {
						layoutParams.width = dim.largeItemWidth;
						layoutParams.height = dim.largeItemHeight;
						view.setLayoutParams(layoutParams);
						updateTopArticleViewDimensions((ViewHolder) view.getTag(), dim);
					}
					setArticleViewData((ViewHolder) view.getTag(), article);
					return view;
				} else if (type == 1) {
					/**
					 * Padding for additional margin
					 */
					View view = convertView == null ?
					 VideoTopicsView.this.createPaddingView() : convertView;
					layoutParams = view.getLayoutParams();
					if (layoutParams.width != dim.largeItemWidth) {
						layoutParams.width = dim.largeItemWidth;
						view.setLayoutParams(layoutParams);
					}
					return view;
				} else if (type == 3) {
					/**
					 * Ranking item
					 */
					View view = convertView == null ?
							VideoTopicsView.this.createRankingView(parent) : convertView;
					layoutParams = view.getLayoutParams();
					if (layoutParams.width != dim.itemWidth) {
						layoutParams.width = dim.itemWidth;
						layoutParams.height = dim.itemHeight;
						view.setLayoutParams(layoutParams);
					}
					updateRankingViewDimensions((TextView) view, dim);
					return view;
				} else {
					/**
					 * Normal item
					 */
					View view;
					if (convertView == null) {
						view = VideoTopicsView.this.createArticleView(parent);
					} else {
						view = convertView;
					}
					layoutParams = view.getLayoutParams();
					// A freshly inflated normal cell is always sized and padded, even if its
					// layout width already matches.
					if (convertView == null || layoutParams.width != dim.itemWidth) {
						layoutParams.width = dim.itemWidth;
						layoutParams.height = dim.itemHeight;
						view.setLayoutParams(layoutParams);
						updateArticleViewDimensions((ViewHolder) view.getTag(), dim);
					}
					setArticleViewData((ViewHolder) view.getTag(), article);
					return view;
				}
			}

			@Override
			public int getViewTypeCount() {
				// Four types, matching the values 0 to 3 that getItemViewType returns.
				return 4;
			}

			@Override
			public int getItemViewType(int position) {
				// Position 0 is the large item, 1 is the blank cell, the last position is the
				// ranking cell and all others are normal items; with count 3, position 2 becomes
				// type 3.
				int type = position < 2 ? position : 2;
				if (type == 2 && (position >= getCount() - 1)) {
					type = 3;
				}
				return type;
			}
		};
	}
}
