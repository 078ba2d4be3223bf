/*
 * Base for activities that carry the popup menu of bookmarks and read-it-later articles. A
 * subclass must call setUpMenu with its menu button id before onResume, because onResume, onPause
 * and reloadAllContents all use mMenu. While the activity is resumed it listens for data store
 * changes on both sections and asks DataUpdaterService to reload them. The listener then fills the
 * two adapters and switches the menu between progress, message and list layouts for the checked
 * header tab. Tab clicks and row clicks open the matching screen and report a tag through
 * YJASrdService.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Activity;
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Data;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle;
import jp.co.weltalin.android.yjtop2.provider.BookmarkProvider;
import jp.co.weltalin.android.yjtop2.provider.ReadItLaterProvider;
import jp.co.weltalin.android.yjtop2.readItLater.ui.ReadItLaterActivity;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * メニューUIを持つActivity
 *
 */
public abstract class BaseActivity extends Activity implements MenuWindow.OnMenuClickListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    protected MenuWindow mMenu;

    BookmarkAdapter mMenuBookmarkAdapter;
    ReadItLaterAdapter mMenuReadItRaterAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // -302: ブックマーク, -301: あとで読む
        DataStoreReceiver.addListener(-302, mMenuStoreChangeListener);
        DataStoreReceiver.addListener(-301, mMenuStoreChangeListener);
        // The reload starts after both listeners are registered, so the start, failure and change
        // callbacks for this reload reach them.
        reloadAllContents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These removals pair with the registrations in onResume, so a paused activity stops
        // updating its menu; the popup is also closed.
        DataStoreReceiver.removeListener(-302, mMenuStoreChangeListener);
        DataStoreReceiver.removeListener(-301, mMenuStoreChangeListener);
        mMenu.dismiss();
    }

    protected void setUpMenu(int addBetweenMenuResId) {
        Button menuButton = (Button) findViewById(addBetweenMenuResId);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.toggle();
            }
        });
        mMenu = new MenuWindow(getApplicationContext(), menuButton);
        mMenu.setOnMenuClickListener(this);
        // The popup is focusable, so key events go to its content view. The first MENU key down
        // (repeat count 0) closes the popup and is consumed; other keys and repeats pass through.
        mMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mMenu.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
        // Both adapters start empty and are filled by handleStoreChange once the data store
        // reports a change.
        mMenuBookmarkAdapter = new BookmarkAdapter(getApplicationContext());
        mMenuReadItRaterAdapter = new ReadItLaterAdapter(getApplicationContext());
    }

    @Override
    public void onHeaderClick(int checkedRadioButtonId) {
        String srd;
        if (checkedRadioButtonId == R.id.yjtop2_menu_header_bookmark) {
            srd = "tabchange*bookmark";
            showBookmarkArticles();
        } else {
            srd = "tabchange*readlaterlist";
            showReadItLaterArticles();
        }
        YJASrdService.sendSrdMenu(srd);
    }

    final void reloadContents(int sectionId) {
        DataUpdaterService.performSectionId(sectionId);
    }

    private void reloadAllContents() {
        // The section of the checked header tab goes first: with the read-it-later tab checked,
        // the list is [-301, -302].
        List sectionIds = new ArrayList();
        if (mMenu.getCheckedHeaderButtonId() == R.id.yjtop2_menu_header_bookmark) {
            sectionIds.add(Integer.valueOf(-302));
            sectionIds.add(Integer.valueOf(-301));
        } else {
            sectionIds.add(Integer.valueOf(-301));
            sectionIds.add(Integer.valueOf(-302));
        }
        DataUpdaterService.performSectionIds(sectionIds);
    }

    final void showBookmarkArticles() {
        mMenu.showArticleLayout(mMenuBookmarkAdapter, mBookmarkItemClickListener);
    }

    final void showReadItLaterArticles() {
        // With no read-it-later articles the adapter count is 0, so a message is shown instead of
        // an empty list, and its button opens the browser.
        if (mMenuReadItRaterAdapter.getCount() > 0) {
            mMenu.showArticleLayout(mMenuReadItRaterAdapter, mReadItLaterItemClickListener);
        } else {
            mMenu.showMessageLayout(2131231018,
                    2131231090, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            YJATabBrowserActivity2.start(BaseActivity.this);
                        }
                    });
        }
    }

    private AdapterView.OnItemClickListener mBookmarkItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String srd;
            YJABookmark3Data data = (YJABookmark3Data) mMenuBookmarkAdapter.getItem(position);
            int viewType = mMenuBookmarkAdapter.getItemViewType(position);
            // A null item or the last row is the see-all row. With 12 bookmarks the adapter shows
            // 11 rows, and row 10 still has an item behind it, so the view type check is what
            // sends that row to the bookmark list. Folders open in the bookmark screen; other
            // entries open their URL in the browser.
            if (data == null || viewType == ArticleAdapter.ITEM_VIEW_TYPE_SEE_ALL) {
                srd = "bookmarklist";
                YJABookmark3Activity.startActivityFromHome(BaseActivity.this);
            } else if (data.isFolder) {
                YJABookmark3Activity.startActivity(BaseActivity.this, true, 0, data);
                srd = "bookmark";
            } else {
                YJATabBrowserActivity2.start(BaseActivity.this, data.url);
                srd = "bookmark";
            }
            YJASrdService.sendSrdMenu(srd);
        }
    };

    private AdapterView.OnItemClickListener mReadItLaterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String srd;
            ReadItLaterArticle article = (ReadItLaterArticle) mMenuReadItRaterAdapter.getItem(position);
            int viewType = mMenuReadItRaterAdapter.getItemViewType(position);
            // The see-all row opens the full read-it-later screen for section -301; other rows
            // open their article URL in the browser.
            if (article == null || viewType == ArticleAdapter.ITEM_VIEW_TYPE_SEE_ALL) {
                srd = "readlaterlist";
                ReadItLaterActivity.start(BaseActivity.this, -301);
            } else {
                YJATabBrowserActivity2.start(BaseActivity.this, article.url);
                srd = "readlater";
            }
            YJASrdService.sendSrdMenu(srd);
        }
    };

    private DataStoreReceiver.ForegroundStoreChangeListener mMenuStoreChangeListener =
            new DataStoreReceiver.ForegroundStoreChangeListener(BaseActivity.this) {
                @Override
                protected void handleStoreStartUpdate(int sectionId) {
                    // The progress layout appears only when the updating section belongs to the
                    // checked tab.
                    if (isLayoutNeeded(sectionId)) {
                        mMenu.showProgressLayout();
                    }
                }

                @Override
                protected void handleStoreFailed(final int sectionId, ErrorModel error) {
                    String srd;
                    if (sectionId == -302) {
                        srd = "fail*bookmark";
                    } else {
                        srd = "fail*readlaterlist";
                    }
                    // The failure tag is sent for every failed section, but the retry message
                    // appears only for the checked tab, and its button reloads just that one
                    // section.
                    YJASrdService.sendSrdMenu(srd);
                    if (isLayoutNeeded(sectionId)) {
                        mMenu.showMessageLayout(2131230998,
                                2131230999, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        reloadContents(sectionId);
                                    }
                                });
                    }
                }

                @Override
                protected void handleStoreChange(int sectionId) {
                    if (sectionId == -302) {
                        // Both adapters are refreshed whichever tab is checked, so switching tabs
                        // later shows current data. Any section other than -302 is handled as
                        // read-it-later.
                        mMenuBookmarkAdapter.update(BookmarkProvider.getBookmarkArticles());
                    } else {
                        mMenuReadItRaterAdapter.update(ReadItLaterProvider.getReadItLaterArticles());
                    }
                    if (isLayoutNeeded(sectionId)) {
                        // The layout is chosen by the checked tab, so the read-it-later tab falls
                        // back to its message when its list is empty.
                        int checkedRadioButtonId = mMenu.getCheckedHeaderButtonId();
                        if (checkedRadioButtonId == R.id.yjtop2_menu_header_bookmark) {
                            showBookmarkArticles();
                        } else {
                            showReadItLaterArticles();
                        }
                    }
                }

                private boolean isLayoutNeeded(int sectionId) {
                    int checkedRadioButtonId = mMenu.getCheckedHeaderButtonId();
                    // True only for -302 with the bookmark tab or -301 with the read-it-later tab.
                    // && binds tighter than ||, so no extra brackets are needed.
                    return sectionId == -302 &&
                            checkedRadioButtonId == R.id.yjtop2_menu_header_bookmark
                            ||
                            sectionId == -301 &&
                                    checkedRadioButtonId == R.id.yjtop2_menu_header_readitlater;
                }
            };
}
