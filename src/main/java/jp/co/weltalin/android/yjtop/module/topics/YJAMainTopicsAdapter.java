/*
 * Presents topic sections as group headers, each followed by article rows, through both the
 * expandable-list API and a flat ListAdapter view. setTopics fixes the section list and clears
 * loaded articles. addArticles then stores each section's article list under that section's index
 * in mTopics and posts a refresh. The flat methods turn a list position into a 1-based group and a
 * 0-based child through getPosData, whose results are cached until notifyDataSetChanged, and then
 * hand off to getGroup/getChild and the matching view builders. Header rows are disabled, so only
 * article rows react to clicks.
 */
package jp.co.weltalin.android.yjtop.module.topics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;

public class YJAMainTopicsAdapter extends BaseExpandableListAdapter implements OnClickListener, ListAdapter {
	
	private static final String TAG = YJAMainTopicsAdapter.class.getSimpleName();

	/**
	 * Section items (ModuleItem) in display order; a topic's index here is also its key in mData.
	 */
	private List mTopics = new ArrayList();
	/**
	 * Article lists keyed by topic index and filled by addArticles; an index with no entry renders
	 * as empty child rows.
	 */
	private final SparseArray mData = new SparseArray();
	/**
	 * Soft reference so the adapter does not keep the activity alive; onClick returns without
	 * acting once it is cleared.
	 */
	private SoftReference mRefActivity = null;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final Resources mRes;
	/**
	 * Handler that addArticles posts its refresh to.
	 */
	private final Handler mHandler = YJAApplication.getForgroundHandler();
	/**
	 * Cached PosData per flat position; cleared in notifyDataSetChanged.
	 */
	private final SparseArray mPosDataCache = new SparseArray();
	
	private final int mFocusId;
	/** リスト一番上に表示されるWebの項目を区別するためのグループID */
	private static final int GROUP_GROUPVIEW = 0;
	/** リストアイテムの最大数 */
	private static final int MAX_ARTICLE_COUNT = 81;

	YJAMainTopicsAdapter(Context context, int focusId, Activity activity) {
		mContext = context;
		mRefActivity = new SoftReference(activity);
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
		mFocusId = focusId;
	}
	
	/**
	 * Replaces the topic list and drops all loaded articles, since their keys are indices into the
	 * old list. It does not notify, so callers refresh afterwards or load articles next.
	 */
	public void setTopics(final List topics) {
		this.mTopics.clear();
		this.mData.clear();
		this.mTopics.addAll(topics);
	}
	
	public List getTopics() {
		return mTopics;
	}
	
	/**
	 * Stores articles under the index of the first topic whose sectionId matches. An unknown
	 * sectionId stores nothing but still posts a refresh. The refresh goes through mHandler, so it
	 * runs on that handler's thread instead of inside the caller.
	 */
	public void addArticles(final int sectionId, final List articles) {
		for (int i = 0; i < mTopics.size(); i++) {
			ModuleItem item = (ModuleItem) mTopics.get(i);
			if (item.sectionId == sectionId) {
				mData.put(i, articles);
				break;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group positions are 1-based here (see getPosData), so group 1 maps to topic index 0.
		final int index = groupPosition - 1; // GroupViewの分-1
		int groupSize = mTopics.size();
		if (index < 0 || index >= groupSize) {
			return null;
		}
		// Null until addArticles has stored this section.
		final List children = (List) mData.get(index);
		if (children == null) {
			return null;
		}
		final int childSize = children.size();
		// A section may hold fewer than the eight rows reserved by getChildrenCount; the extra
		// rows get null.
		if (childPosition < 0 || childPosition >= childSize) {
			return null;
		}
		return children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A null article, from a missing section or a short list, yields a blank placeholder view
		// tagged TRUE.
		final YJAModArticle article = (YJAModArticle) getChild(groupPosition, childPosition);
		if (article == null) {
			convertView = new View(mContext);
			convertView.setTag(Boolean.valueOf(true));
		} else {
			// Placeholders and real rows share one view type. A recycled view tagged TRUE is only
			// a bare View, so a fresh child layout is inflated in its place.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.yjatop_inc_main_topics_child, null, false);
			} else {
				final Boolean tag = (Boolean) convertView.getTag();
				if (tag != null && tag == true) {
					convertView = mInflater.inflate(R.layout.yjatop_inc_main_topics_child, null, false);
					convertView.setTag(null);
				}
			}
			convertView.setVisibility(View.VISIBLE);
			final View commentPadding = convertView.findViewById(R.id.padding);
			commentPadding.setVisibility(View.GONE);
			final TextView title = (TextView) convertView.findViewById(R.id.title);
			ImageView photoimage = (ImageView) convertView.findViewById(R.id.photo);
			ImageView newIconTop = (ImageView) convertView.findViewById(R.id.new_top);
			ImageView newicon = (ImageView) convertView.findViewById(R.id.new_new);

			// Photo and New show all three icons. Photo alone shows only the photo icon. New alone
			// shows only new_top. Otherwise all three are hidden.
			if(TextUtils.equals("photo", article.iconName) && TextUtils.equals("New", article.status)){
				photoimage.setVisibility(View.VISIBLE);
				newicon.setVisibility(View.VISIBLE);
				newIconTop.setVisibility(View.VISIBLE);
			}else if(TextUtils.equals("photo", article.iconName) && ! TextUtils.equals("New", article.status)){
				photoimage.setVisibility(View.VISIBLE);
				newicon.setVisibility(View.GONE);
				newIconTop.setVisibility(View.GONE);
			}else if(! TextUtils.equals("photo", article.iconName) && TextUtils.equals("New", article.status)){
				photoimage.setVisibility(View.GONE);
				newicon.setVisibility(View.GONE);
				newIconTop.setVisibility(View.VISIBLE);
			}else {
				newIconTop.setVisibility(View.GONE);
				newicon.setVisibility(View.GONE);
				photoimage.setVisibility(View.GONE);
			}

			title.setText(article.title);
			// Read state picks the text colour. The list activity sets isAlreadyRead on click, so
			// the row turns to the read colour when next bound.
			title.setTextColor(mRes.getColor(article.isAlreadyRead ? R.color.yjatop_main_topics_child_text_read : R.color.yjatop_main_topics_child_text_unread));
			
		}
		return convertView;
	}

	/**
	 * 取得可能な最大数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at eight for every group. getPosData relies on this to give each group nine flat
		// rows: one header plus eight children.
		return 8;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return 1;
	}

	@Override
	@SuppressLint("NewApi")
	public Object getGroup(int groupPosition) {
		// Same 1-based group numbering as getChild: group 0 and groups past the last topic give
		// null.
		final int topicIndex = groupPosition - 1; // GroupViewの分-1
		final int size = mTopics.size();
		if (topicIndex < 0 || topicIndex >= size) {
			return null;
		}
		return mTopics.get(groupPosition - 1);
	}

	@Override
	public int getGroupCount() {
		// Counts topics only; the flat list size comes from getCount instead.
		return mTopics.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	@Override
	@SuppressLint("NewApi")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yjatop_inc_main_topics_parent, null, false);
		}
		final ModuleItem item = (ModuleItem) getGroup(groupPosition);
		if (item == null) {
			// Headers with no topic are hidden, not removed, so the flat row count stays fixed.
			convertView.setVisibility(View.GONE);
			return convertView;
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		if (title != null) {
			title.setText(item.title);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
	public int getCount() {
		// 81 rows equals nine groups of nine rows (one header and eight children), matching the
		// layout getPosData decodes.
		return MAX_ARTICLE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		PosData posData = getPosData(position);
		return posData.type == ItemType.Group ? getGroup(posData.group) : getChild(posData.group, posData.child);
	}

	@Override
	public long getItemId(int position) {
		PosData posData = getPosData(position);
		return posData.type == ItemType.Group ? getGroupId(posData.group) : getChildId(posData.group, posData.child);
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	@Override
	public int getItemViewType(int position) {
		PosData posData = getPosData(position);
		// Headers report type 0 and children report 0 plus getGroupTypeCount(), that is 1, so the
		// two never share recycled views.
		return posData.type == ItemType.Group ? getGroupType(posData.group) : getChildType(posData.group, posData.child) + getGroupTypeCount();
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosData posData = getPosData(position);
		return posData.type == ItemType.Group ? getGroupView(posData.group, true, convertView, parent) : getChildView(posData.group, posData.child, false, convertView, parent);
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public int getViewTypeCount() {
		return getGroupTypeCount() + getChildTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled so ListView ignores clicks on them; article rows stay enabled.
		return getPosData(position).type != ItemType.Group;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cache is dropped before the parent notifies, so the rebinding that follows starts
		// from a fresh cache.
		mPosDataCache.clear();
		super.notifyDataSetChanged();
	}
	
	private PosData getPosData(int position) {
		PosData posData = (PosData) mPosDataCache.get(position);
		if (posData == null) {
			posData = new PosData();
			// Every group spans 1 + 8 = 9 rows. Position 20 gives group 1 + 20/9 = 3 and remainder
			// 2, which is a child row whose child index becomes 1; getChild then reads item 1 of
			// topic index 2. Position 18 gives remainder 0, the header of group 3.
			int groupSize = 1 + getChildrenCount(position);
			int group = 1 + position / groupSize;
			int child = position % groupSize;
			if (child == 0) {
				posData.type = ItemType.Group;
			} else {
				posData.type = ItemType.Child;
			}
			posData.group = group; // 1 origin
			// For header rows this leaves child at -1, which the header path never reads.
			child -= 1; // 1-origin →　0-origin
			posData.child = child;
			mPosDataCache.put(position, posData);
		}
		return posData;
	}

	@Override
	public void onClick(View v) {
		// Returns quietly if the activity has already been collected.
		final Activity activity = (Activity) mRefActivity.get();
		if (activity == null) {
			return;
		}
		BrowserActivity.start(activity, "http://redirect.example/app/android/rd/topics");
		YJASrdService.sendSrdTopicsWeb();
	}

	/**
	 * Empties the topics and articles and drops the activity reference.
	 */
	public void close() {
		mTopics.clear();
		mData.clear();
		mRefActivity.clear();
		mRefActivity = null;
	}

}
