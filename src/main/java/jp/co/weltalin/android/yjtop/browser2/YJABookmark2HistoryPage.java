/*
 * Shows recent browser history as an expandable list grouped by age: one group for each of the
 * last seven days that has entries, then up to four week-long groups before that. Loading runs on
 * a background thread. It prunes old history, fills two parallel SparseArrays of group labels and
 * per-group history lists, and builds the adapter before the UI thread attaches it. The adapter
 * reads the same two SparseArray instances, so a confirmed delete-all wipes the store in the
 * background and then clears those arrays on the UI thread. Tapping a row opens its URL in the tab
 * browser and closes this screen.
 */
package jp.co.weltalin.android.yjtop.browser2;

import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.common.YTime;
import jp.co.weltalin.android.common.YTimeFormatUtils;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore;
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore$YJAWebHistory;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;

public class YJABookmark2HistoryPage extends ExpandableListActivity implements View.OnClickListener {
    
    private static final String TAG = YJABookmark2HistoryPage.class.getSimpleName();
    
    ExpandableListView mLstHistory;
    View mDeleteAll;    
        
    HistoryAdapter2 mAdapter; 

    /**
     * Group index to label, filled in lockstep with mListData so the same key in both refers to
     * the same group.
     */
    SparseArray mGroupLabel = new SparseArray(); 
    /**
     * Group index to the List of YJADataWebHistoryStore$YJAWebHistory rows shown under that group.
     */
    SparseArray mListData = new SparseArray();
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.expandablelistview);
    
        mDeleteAll = findViewById(R.id.expandablelistview_delete_all);
        
        mLstHistory = (ExpandableListView) findViewById(android.R.id.list);
    
        // Store access and list building happen off the UI thread; only view changes are posted
        // back through runOnUiThread.
        YJABackgroundHandler.execute(new Runnable() {
           
            @Override
            public void run() {
                
                // 過去データを削除する
                YJADataWebHistoryStore.deleteOldHistory();
                
                buildMap();
                
                mAdapter = new HistoryAdapter2(YJABookmark2HistoryPage.this, mGroupLabel, mListData);
                
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mLstHistory.setAdapter(mAdapter);
                        mLstHistory.setGroupIndicator(null);
                        // The first group is opened by default: today when today has entries,
                        // otherwise the newest day or week that does.
                        mLstHistory.expandGroup(0);
                        int count = mGroupLabel.size();
                        // With no groups there is nothing to delete, so the delete-all control is
                        // hidden.
                        if (count == 0) {
                            mDeleteAll.setVisibility(View.GONE);
                        }
                    }
                });
                
            }
        });                
        
        mDeleteAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onMenuAllDelete();
            }
        });
        
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated each time it is about to show, so its items are
        // never added twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.webhistory, menu);         
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_allDelete:
            onMenuAllDelete();
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Reached from both the options menu and the on-screen delete-all control; the wipe itself
     * runs only from the dialog's click listener.
     */
    final void onMenuAllDelete() {
        YJADialogUtils.showAlertComfirmDialog(this,
                "確認",
                R.string.dialog_delete_bookmark_message,
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YJABackgroundHandler.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                YJADataWebHistoryStore.deleteAll();
                                
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Map再構築
                                        mGroupLabel.clear();
                                        mListData.clear();
                                        mAdapter.setGroupData(mGroupLabel);
                                        mAdapter.setListData(mListData);
                                        mAdapter.notifyDataSetChanged();
                                        
                                        mDeleteAll.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                }, null);        
    }

    @Override
    public void onClick(View v) {
    }
    
    /**
     * Builds the groups by walking backwards from today's midnight. Each of seven passes covers
     * day up to the following midnight and adds a group only when getCount finds entries. The
     * group is labelled today, yesterday, or month/day with the Japanese weekday. Keys are taken
     * from the current size, so skipped empty days leave no gaps and positions 0..n-1 stay
     * contiguous for the adapter.
     */
    final void buildMap() {
        YTime day = new YTime(YTime.getNow());
        day.clearTimeInfo();
        YTime day2 = new YTime();
        for (int i = 0; i < 7; i++) {
            day2.set(day);
            day2.monthDay++;
            day2.clearTimeInfo();
            long count = YJADataWebHistoryStore.getCount(day, day2);
            if (count > 0) {
                String dayStr;
                switch (i) {
                case 0: // Today
                    dayStr = "今日";
                    break;
                case 1: // Yesterday
                    dayStr = "昨日";
                    break;
                default:
                    dayStr = YTimeFormatUtils.MDD1(day) + "（" + YTimeFormatUtils.WEEKDAY_JP_LONG[day.weekDay] + "）";
                    break;
                }

                mGroupLabel.put(mGroupLabel.size(), dayStr);

                List list = YJADataWebHistoryStore.getHistory(day.toMillis(), day2.toMillis());
                mListData.append(mListData.size(), list);
            }
            // Step back one day; normalize corrects the fields when a month or year boundary is
            // crossed.
            day.monthDay--;
            day.normalize();
        }
        
        // After seven daily passes, day sits at today minus 7. Subtracting 6 more gives today
        // minus 13, so the first week runs from today minus 13 up to today minus 6, where the
        // daily groups begin. For example, if today is the 20th, the daily groups cover the 14th
        // to the 20th and the first week covers the 7th to the 13th.
        day.monthDay -= 6;
        day.normalize();
        for (int i = 0; i < 4; i++) {
            day2.set(day);
            day2.monthDay += 7;
            day2.clearTimeInfo();
            long count = YJADataWebHistoryStore.getCount(day, day2);
            if (count > 0) {
                // Labels read as one to four weeks ago.
                String weekStr = Integer.toString(i + 1) + "週間前";
                mGroupLabel.put(mGroupLabel.size(), weekStr);

                List list = YJADataWebHistoryStore.getHistory(day.toMillis(), day2.toMillis());
                mListData.append(mListData.size(), list);
            }
            // Each following week moves seven days further back, so the four passes reach 28 days
            // before the daily window.
            day.monthDay -= 7;
            day.normalize();
        }
    }

    /**
     * Adapter over the shared label and list arrays: group positions are SparseArray keys and
     * child positions are list indices.
     */
    final class HistoryAdapter2 extends BaseExpandableListAdapter {
        private Context mContext;
        private Handler mHandler;
        private LayoutInflater mInflater;
        private SparseArray mGroupLabel = null;
        private SparseArray mListData = null;

        public HistoryAdapter2(Context context, SparseArray groupList, SparseArray listData) {
            super();

            mContext = context;
            mHandler = new Handler(mContext.getMainLooper());
            mInflater = LayoutInflater.from(mContext);
            mGroupLabel = groupList;
            mListData = listData;
        }

        public void setGroupData(SparseArray list) {
            mGroupLabel = list;
        }

        public void setListData(SparseArray list) {
            mListData = list;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;
            List list = (List) mListData.get(groupPosition);
            // Returns null instead of throwing for a missing group or an out-of-range child.
            if (list != null && 1 <= list.size() && childPosition < list.size()) {
                child = list.get(childPosition);
            }
            return child;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child shares one id, in line with hasStableIds returning false.
            return 1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Row views are recycled; a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grouprowlayout2_child, parent, false);
            }

            ImageView blogImageView = (ImageView) convertView.findViewById(R.id.grouprowlayout2_child_image_view01);
            TextView labelView = (TextView) convertView.findViewById(R.id.grouprowlayout2_child_text_view01);
            TextView urlView = (TextView) convertView.findViewById(R.id.grouprowlayout2_child_text_view02);

            List list = (List) mListData.get(groupPosition);
            if (list == null) {
                convertView = null;
            } else {
                final YJADataWebHistoryStore$YJAWebHistory history = (YJADataWebHistoryStore$YJAWebHistory) list.get(childPosition);
                // Falls back to the URL when the page title is null or empty.
                labelView.setText(TextUtils.isEmpty(history.title) ? history.url : history.title);
                urlView.setText(history.url);

                // A globe icon is shown when no favicon was stored.
                if (history.favicon == null) {
                    blogImageView.setImageResource(R.drawable.mark_globe_favicon);
                } else {
                    blogImageView.setImageBitmap(history.favicon);
                }
                
                // The click listener is set on the row view itself, since isChildSelectable
                // returns false.
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        // Records the history-link click through YJASrdService, then opens the URL
                        // in the tab browser and finishes this screen.
                        YJASrdService.sendRdsigBrowserHistoryLink();
                        YJATabBrowserActivity2.start(YJABookmark2HistoryPage.this, history.url);
                        YJABookmark2HistoryPage.this.finish();
                    }
                });
                
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // A missing group counts as zero children.
            List list = (List) mListData.get(groupPosition);
            if (list != null) {
                count = list.size();
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // No group object is exposed; getGroupView reads the label straight from mGroupLabel.
            return null;
        }

        @Override
        public int getGroupCount() {
            return mGroupLabel.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grouprowlayout2_group, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.grouprowlayout2_group_image_view01);
            TextView labelView = (TextView) convertView.findViewById(R.id.grouprowlayout2_group_text_view01);
            // The image follows the expansion state and replaces the default indicator that was
            // removed with setGroupIndicator(null).
            imageView.setImageResource(isExpanded ? R.drawable.img_opened : R.drawable.img_closed);
            labelView.setText((CharSequence) mGroupLabel.get(groupPosition));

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

    }

}
