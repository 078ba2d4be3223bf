/*
 * Bookmark and history screen built on a tab host. The bookmark tab shows the root items as the
 * first child of a ViewFlipper and opens a folder by adding a second list, while the history tab
 * hosts YJABookmark2HistoryPage. createBookmarkListView builds each list and wires the drag,
 * auto-scroll, tap and long-press listeners, which share the drag fields of this class. Database
 * work runs on YJABackgroundHandler or on worker threads kept in mThread, and results come back
 * through mHandler to update the adapters. Many checks read childCount > 1 as "inside a folder"
 * and mCurrentFolderID 0 as the root.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.browser2.YJABookmark2HistoryPage;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListView;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class YJABookmark3Activity extends YJABookmark3BaseTabActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {

    // リクエストコード
    public static final int REQ_CODE = YJABookmark3Activity.class.hashCode() % 255;

    private static final String EXTRA_FROM_HOME = "extra_from_home";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final int TYPE_BOOKMARK = 0;
    public static final int TYPE_HISTORY = 1;
    private static final int TAB_BOOKMARK = 0;
    private static final String TAB_BOOKMARK_TAG = "bookmark";
    private static final String TAB_HISTORY_TAG = "history";
    private static final String EXTRA_FOLDER = "EXTRA_FOLDER";
    private static final int MAX_FOLDER_TEXT_LENGTH = 25;
    /**
     * Same value as the success code 3 that mHandler turns into the folder-created toast.
     */
    private static final int FINISH_CREATE_FOLDER = 3;

    /**
     * True while a screen opened from here covers this one, so onPause does not finish the
     * activity; onResume resets it.
     */
    boolean mCallingActivity = false;
    /**
     * Starts as an unstarted thread so isAlive() is false and the first dialog action can run;
     * each worker replaces it, and new actions are refused while it is alive.
     */
    Thread mThread = new Thread();
    /**
     * Built together with the activity on its main thread, so messages and posted runnables from
     * workers run where views may be touched.
     */
    final Handler mHandler = new YJABookmark3Activity$1(this);

    private boolean mFromHome = false;
    private TabHost mTabHost;

    YJABookmark3Manager mBookmarkManager;

    RelativeLayout mFolderTitleView;
    private View mNewDirView;

    // ブックマークフォルダの階層表示用
    ViewFlipper mBookmarkFlipper;
    /**
     * 0 stands for the root; set by showNextFolder, reset by showPreviousFolder, and compared with
     * folderId values when move and edit results come back.
     */
    long mCurrentFolderID;
    private ImageButton mReturnButton;

    // 編集用
    private LinearLayout mEditPanel;

    // DnD用
    YJABookmark3Data mDragObj;
    /**
     * Last in-range row hovered during a drag; onStartDrag sets it to the drag position.
     */
    int mPreTo = -1;

    /**
     * Message codes for mHandler, which shows an error dialog for 0 and for 2.
     */
    private static final int ERROR_UNKNOWN = 0;
    private static final int ERROR_OVER_1000_BOOKMARKS = 1;
    private static final int ERROR_OVER_100_FOLDERS = 2;

    private SmartSensorManager mSmartSensorManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmark3_layout);

        mSmartSensorManager = new SmartSensorManager(this, "yjapp_tab", AdSdkHelper.getBCookie(getApplicationContext()),
                                                     CookieUtil.getYahooCookieRemoveBCookie());

        mFromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);

        // Builds both tabs and starts loading the bookmark lists, whichever tab is shown first.
        setUpViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop, so each start is paired with an end.
        mSmartSensorManager.startSession("bookmark");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on return so the next pause without a screen launched from here finishes the
        // activity.
        mCallingActivity = false;
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToptabDialogUtil.adjustWindow(getWindow(), getResources());
    }

    private void setUpViews() {
        mTabHost = getTabHost();

        // Tab 0 shows the bookmark layout and tab 1 hosts the history activity, so TYPE_BOOKMARK 0
        // and TYPE_HISTORY 1 double as tab indexes.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_BOOKMARK_TAG).setIndicator("ブックマーク").setContent(
                R.id.bookmark3_base_tab));
        Intent i = new Intent(getApplicationContext(), YJABookmark2HistoryPage.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_HISTORY_TAG).setIndicator("履歴").setContent(i));

        // type picks the starting tab and which page view is reported.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_BOOKMARK);
        mTabHost.setCurrentTab(type);
        if (type == TYPE_BOOKMARK) {
            YJASrdService.sendSrdBrowserBookmark2();
        } else {
            YJASrdService.sendSrdBrowserHistory();
        }

        mTabHost.setCurrentTab(type);
        // The listener is attached only after the tab is chosen, so the initial tab is not
        // reported a second time through onTabChanged.
        mTabHost.setOnTabChangedListener(this);

        // The bookmark views are set up even when the history tab opens first, which leaves
        // mBookmarkFlipper set.
        setUpViewsBookmark();
    }

    /**
     * Adds a tab whose indicator is the tab_indicator layout with the given label and icon and
     * whose content is the activity started by intent.
     */
    private void addTab(Intent intent, String tag, String name, int iconId) {
        TabHost tabHost = mTabHost;
        TabWidget tabWidget = mTabHost.getTabWidget();

        View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, tabWidget, false);
        TextView label = (TextView) tabView.findViewById(R.id.tab_label);
        label.setText(name);
        ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
        icon.setImageResource(iconId);

        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView).setContent(intent));
    }

    /**
     * Same as the intent version, but the tab content is the view with the given id.
     */
    private void addTab(int id, String tag, String name, int iconId) {
        TabHost tabHost = mTabHost;
        TabWidget tabWidget = mTabHost.getTabWidget();

        View tabView = getLayoutInflater().inflate(R.layout.tab_indicator, tabWidget, false);
        TextView label = (TextView) tabView.findViewById(R.id.tab_label);
        label.setText(name);
        ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
        icon.setImageResource(iconId);

        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView).setContent(id));
    }

    private void setUpViewsBookmark() {
        // ブックマークフォルダの階層表示用
        mBookmarkFlipper = (ViewFlipper) findViewById(R.id.bookmark3_flipper);

        // タイトルに戻るボタン
        mReturnButton = (ImageButton) findViewById(R.id.bookmark3_return_button);

        // The manager is shared through getInstance and used by every dialog and worker in this
        // screen.
        mBookmarkManager = YJABookmark3Manager.getInstance();

        // フォルダタイトル
        setFolderTitle("お気に入り");

        // 最初に開く階層
        final YJABookmark3Data data = (YJABookmark3Data) getIntent().getParcelableExtra(EXTRA_FOLDER);

        // The root items load in the background; the start folder from EXTRA_FOLDER, possibly
        // null, opens once they are shown. Until then the flipper has no child, so the title set
        // above stays hidden.
        YJABackgroundHandler.execute(new YJABookmark3Activity$2(this, data));

        // フォルダタイトルバー
        mFolderTitleView = (RelativeLayout) findViewById(R.id.bookmark3_folder_title);
        // The title bar also works as a back button through onClick.
        mFolderTitleView.setOnClickListener(this);

        // 新規フォルダボタン
        mNewDirView = findViewById(R.id.bookmark3_dir_create);
        mNewDirView.setOnClickListener(new YJABookmark3Activity$3(this));
    }

    /**
     * フォルダ移動(次)処理 滑らかなアニメーションを伴って次の階層へ移動
     *
     * @param newFolder
     */
    final void showNextFolder(YJABookmark3Data newFolder) {
        // Opening the folder already shown does nothing; otherwise its items are read from the
        // manager on the calling thread, and a new list slides in from the right as the flipper's
        // next child.
        if (mCurrentFolderID != newFolder.id) {
            mCurrentFolderID = newFolder.id;

            // アニメーションさせつつ、フォルダ階層を進む
            List datas = mBookmarkManager.getAllBookmarksFromFolder(newFolder.id);
            mBookmarkFlipper.addView(createBookmarkListView(datas));

            Animation in = AnimationUtils.loadAnimation(YJABookmark3Activity.this, R.anim.right_in);
            Animation out = AnimationUtils.loadAnimation(YJABookmark3Activity.this, R.anim.left_out);
            mBookmarkFlipper.setInAnimation(in);
            mBookmarkFlipper.setOutAnimation(out);
            mBookmarkFlipper.showNext();

            // タイトルアニメーション
            setFolderTitle(newFolder.title);

            YJASrdService.sendSrdBrowserBookmarkLink("f");

            // Folders may be created only at the root, so the new-folder button is hidden inside a
            // folder.
            mNewDirView.setVisibility(View.GONE);
        }
    }

    /**
     * フォルダ移動(戻る)処理 滑らかなアニメーションを伴って前の階層へ移動
     */
    private void showPreviousFolder() {
        // Always goes back to the root id 0 and does nothing when already there.
        if (mCurrentFolderID != 0) {
            mCurrentFolderID = 0;

            // アニメーションさせつつ、フォルダ階層を戻る
            Animation in = AnimationUtils.loadAnimation(YJABookmark3Activity.this, R.anim.left_in);
            Animation out = AnimationUtils.loadAnimation(YJABookmark3Activity.this, R.anim.right_out);
            mBookmarkFlipper.setInAnimation(in);
            mBookmarkFlipper.setOutAnimation(out);
            mBookmarkFlipper.showPrevious();
            // showPrevious runs first so the root list is displayed, and only then is the last
            // child, the folder's list, removed.
            mBookmarkFlipper.removeViewAt(mBookmarkFlipper.getChildCount() - 1);

            // タイトルアニメーション
            setFolderTitle("");

            mNewDirView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called after the flipper has changed: the bar is shown only when more than one list
     * is present, so showNextFolder adds its list first and showPreviousFolder removes its list
     * first.
     */
    private void setFolderTitle(String string) {
        TextView folderText = (TextView) findViewById(R.id.bookmark3_folder_text);
        folderText.setText(string);
        View layout = findViewById(R.id.bookmark3_folder_title);
        if (mBookmarkFlipper.getChildCount() > 1) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * ブックマークがあるか無いかで表示の切替を行う
     */
    final void checkBookmarkExist() {
        // Only the root list (child 0) is checked, so this needs the root list to exist and
        // reflects root items only.
        ListView listView = (ListView) mBookmarkFlipper.getChildAt(0);
        View emptyView = findViewById(R.id.bookmark3_empty);
        View listLayout = findViewById(R.id.bookmark3_list);
        // With no root items the list layout is swapped for the empty view, and back again once
        // one exists.
        if (listView.getCount() == 0) {
            listLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * ブックマーク or フォルダ一覧を表示するListViewの生成 ViewFlipper に渡して使用
     *
     * @param datas
     * @return
     */
    final YSortableListView createBookmarkListView(List datas) {
        // Each list gets its own adapter and listeners while sharing the activity's drag fields;
        // sorting starts off.
        YSortableListView listView = new YSortableListView(this);
        listView.setSortEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.common_listview_selector_gray_bg);
        listView.setFastScrollEnabled(true);
        listView.setFadingEdgeLength(0);

        // The history row layout is used for both bookmarks and folders, with the screen density
        // passed to the adapter.
        final YJABookmark3Adapter adapter = new YJABookmark3Adapter(this, R.layout.history1_list_row, R.id.history1_item_title, datas, mDensity);
        listView.setAdapter(adapter);
        listView.setOnSortableListener(new YJABookmark3Activity$4(this, adapter, listView));
        listView.setOnAutoScrollListener(new YJABookmark3Activity$5(this, adapter));
        listView.setOnItemClickListener(new YJABookmark3Activity$6(this, adapter));
        listView.setOnItemLongClickListener(new YJABookmark3Activity$7(this));
        return listView;
    }

    /**
     * 空白挿入用のバインダー
     */
    final YJABookmark3Data mBlankObj = new YJABookmark3Data(0, "", "", false, 0);

    /**
     * フォルダ編集モードの切替
     */
    final void toggleEditMode() {
        // Switches the current list between two states chosen by isEditmode: multiple choice with
        // the edit panel shown and the bookmark tab and return button disabled, or no choice with
        // everything restored.
        ListView list = (ListView) mBookmarkFlipper.getCurrentView();
        YJABookmark3Adapter adapter = (YJABookmark3Adapter) list.getAdapter();
        if (!isEditmode()) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            adapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mEditPanel.setVisibility(View.VISIBLE);

            mTabHost.getTabWidget().getChildAt(0).setEnabled(false);
            mReturnButton.setEnabled(false);
        } else {

            // Every row is unchecked before leaving multiple choice so no selection stays behind.
            final int count = list.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                list.setItemChecked(i, false);
            }

            list.setChoiceMode(ListView.CHOICE_MODE_NONE);
            adapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
            mEditPanel.setVisibility(View.GONE);
            mTabHost.getTabWidget().getChildAt(0).setEnabled(true);
            mReturnButton.setEnabled(true);
        }
    }

    /**
     * リストアイテムのダイアログ用のビュー作成
     *
     * @param data
     * @return
     */
    private View createCustomDialogTitleView(YJABookmark3Data data) {
        return createCustomDialogTitleView(data.title, data.url, data.favicon, data.isFolder);
    }

    /**
     * リストアイテムのダイアログ用のビュー作成
     *
     * @param title
     * @param url
     * @param favicon
     * @param isFolder
     * @return
     */
    private View createCustomDialogTitleView(String title, String url, Bitmap favicon, boolean isFolder) {
        View customView = getLayoutInflater().inflate(R.layout.bookmark3_custom_dialog_title, null);
        TextView titleView = (TextView) customView.findViewById(R.id.bookmark3_dialog_title);
        TextView urlView = (TextView) customView.findViewById(R.id.bookmark3_dialog_url);
        ImageView icv = (ImageView) customView.findViewById(R.id.bookmark3_dialog_icon);

        titleView.setText(title);
        // Folder rows show no URL and the folder icon; bookmarks show their favicon, or the
        // default web icon when it is null, plus their URL.
        if (isFolder) {
            // フォルダ用
            urlView.setVisibility(View.GONE);
            icv.setImageResource(R.drawable.common_icon_filler);
        } else {
            // ブックマーク用
            if (favicon != null) {
                icv.setImageBitmap(favicon);
            } else {
                icv.setImageResource(R.drawable.common_icon_webdefault);
            }
            urlView.setText(url);
        }
        return customView;
    }

    /**
     * ブラウザページを開く
     *
     * @param url
     */
    final void loadUrl(String url, boolean isFolderBack, int position) {

        // ブックマーク= ブラウザページを開く
        YJATabBrowserActivity2.start(this, url);
        // Inside a folder the link report sends "f"; at the root it sends the 1-based row, so
        // tapping position 0 sends "1".
        if (mBookmarkFlipper.getChildCount() > 1) {
            YJASrdService.sendSrdBrowserBookmarkLink("f");
        } else {
            YJASrdService.sendSrdBrowserBookmarkLink(String.valueOf(position + 1));
            YJASrdService.sendRdsigBrowserBookmarkLink();
        }
        // The screen closes right after the browser is started.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, whether or not it was handled here.
        switch (item.getItemId()) {
        case R.id.bookmark3_base_menu_item_new_folder:
            showFolderDialog();
            break;
        }
        return true;
    }

    /**
     * フォルダの作成 or 編集ダイアログの表示
     */
    final void showFolderDialog() {
        // An empty title and no updateData mean the dialog creates a folder.
        showFolderDialog("", null, null);
    }

    /**
     * Passing the folder as updateData makes the dialog rename it, prefilled with its current
     * title.
     */
    final void showFolderDialog(YJABookmark3Data data) {
        showFolderDialog(data.title, null, data);
    }

    /**
     * Only the root (one list in the flipper) can show the dialog; inside a folder the call
     * returns silently, also when a rename or an error re-show is requested.
     */
    final void showFolderDialog(String oldtitle, String err, final YJABookmark3Data updateData) {
        // ルートのみ作成可
        if (mBookmarkFlipper.getChildCount() > 1) {
            return;
        }

        View autoCompleteView = getLayoutInflater().inflate(R.layout.bookmark3_dialog_editfolder, null);
        final EditText titleForm = (EditText) autoCompleteView.findViewById(R.id.bookmark3_dialog_folder_title);
        titleForm.setText(oldtitle);
        // err is set when the OK handler reopens the dialog after failed validation, and is shown
        // on the field itself.
        if (err != null) {
            titleForm.setError(err);
        }
        // フォルダ作成ダイアログ
        final int titleId = (updateData == null ? R.string.bookmark3_dialog_create_folder_title
            : R.string.bookmark3_dialog_edit_folder_title);
        AlertDialog.Builder alertBuilder = YJADialogUtils.createBuilder(this);
        alertBuilder.setTitle(titleId);
        alertBuilder.setCancelable(true);
        alertBuilder.setView(autoCompleteView);
        alertBuilder.setPositiveButton(android.R.string.ok, new YJABookmark3Activity$8(this, titleForm, updateData));
        alertBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
        // The OK button exists only after show(); it starts enabled only for a prefilled title and
        // then follows the text through YJABookmark3Activity$9.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(titleForm.getText().length() > 0);
        titleForm.addTextChangedListener(new YJABookmark3Activity$9(this, positiveButton));
    }

    /**
     * ブックマークの削除ダイアログを表示
     *
     * @param deleteItem
     */
    final void showDeleteBookmarkDialog(final YJABookmark3Data deleteItem) {
        AlertDialog.Builder alertBuilder = YJADialogUtils.createBuilder(this);
        alertBuilder.setTitle("確認");
        // Folders and bookmarks get different confirmation wording chosen by isFolder.
        alertBuilder.setMessage(deleteItem.isFolder ? R.string.bookmark3_dialog_delete_folder_text
            : R.string.bookmark_delete_selected_message);
        alertBuilder.setCancelable(true);
        alertBuilder.setPositiveButton(android.R.string.ok, new YJABookmark3Activity$10(this, deleteItem));
        alertBuilder.setNegativeButton(android.R.string.cancel, null);
        alertBuilder.show();
    }


    private void showMoveBookmarkDialog(final List moveItems) {
        final List folders = mBookmarkManager.getAllFolders();

        // A null folder list is reported as code 0, the generic error, and no dialog opens.
        if (folders == null) {
            mHandler.sendEmptyMessage(ERROR_UNKNOWN);
        } else {
            // Rows keep the order of folders, which the click handler uses to pick the target by
            // index.
            String[] items = new String[folders.size()];
            for (int i = 0; i < items.length; i++) {
                YJABookmark3Data data = (YJABookmark3Data) folders.get(i);
                items[i] = data.title;
            }

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.bookmark3_move_dialog_title)
                .setCancelable(true).setItems(items, new YJABookmark3Activity$11(this, moveItems, folders)) // フォルダを移動
                .setNegativeButton(2131231085, null).create();
            dialog.show();
        }
    }

    /**
     * ブックマーク長押し時のメニューダイアログを表示
     *
     * @param data
     */
    final void showBookmarkLongClickMenuDialog(final YJABookmark3Data data) {

        // Rows come from bookmark3_bookmark_menu_array; YJABookmark3Activity$12 reads row 0 as
        // edit and row 1 as delete, so the array order must match.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setCustomTitle(
            createCustomDialogTitleView(data)) // カスタマイズしたタイトルバー
            .setItems(R.array.bookmark3_bookmark_menu_array, new YJABookmark3Activity$12(this, data)).create();
        dialog.show();
    }

    /**
     * フォルダ長押し時に表示されるメニューダイアログを表示
     *
     */
    final void showFolderLongClickMenuDialog(final YJABookmark3Data data) {

        // Rows come from bookmark3_folder_menu_array; YJABookmark3Activity$13 reads row 0 as
        // rename and row 1 as delete.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setCustomTitle(
            createCustomDialogTitleView(data)) // カスタマイズしたタイトルバー
            .setItems(R.array.bookmark3_folder_menu_array, new YJABookmark3Activity$13(this, data)).create();
        dialog.show();
    }

    // 編集モードの判定フラグ
    final boolean isEditmode() {
        // Reports false in every case; callers use the result to choose between edit-mode handling
        // and normal handling.
        return false;
    }

    /**
     * Screen rectangle of the folder title bar, refreshed at each drag start and tested against
     * raw touch coordinates while dragging and on drop.
     */
    final Rect mFolderTitleRect = new Rect();

    // D&D用にenterを識別するためのフラグ
    boolean enterFromTop = false;
    /**
     * Both flags stay false until the hovered row first changes during a drag, and until then the
     * folder half-row checks in onDragged do not run.
     */
    boolean enterFromBottom = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, and their data must carry an updateData item.
        if (resultCode == Activity.RESULT_OK) {
            // 更新
            ListView rootList = (ListView) mBookmarkFlipper.getChildAt(0);
            ListView currentList = (ListView) mBookmarkFlipper.getCurrentView();

            YJABookmark3Adapter rootAdapter = (YJABookmark3Adapter) rootList.getAdapter();
            YJABookmark3Adapter currentAdapter = (YJABookmark3Adapter) currentList.getAdapter();

            Parcelable p = data.getParcelableExtra("updateData");
            final YJABookmark3Data udata = (YJABookmark3Data) p;
            if (requestCode == 102) {
                // 新規作成
                if (udata.folderId == 0L) {
                    // 102 means a new bookmark: it joins the root list when its folderId is 0, the
                    // current list when it belongs to the open folder, and is not shown now
                    // otherwise.
                    rootAdapter.add(udata);
                } else if (udata.folderId == mCurrentFolderID) {
                    currentAdapter.add(udata);
                }
            } else if (requestCode == 103) {
                // 編集の場合
                if (udata.folderId != mCurrentFolderID) {
                    // 別フォルダへ移動した場合、現フォルダから削除
                    YJABookmark3Data delete = null;
                    // Items are matched by id because udata is a new object read from the intent,
                    // not the instance the adapter holds; an edited item that left the open folder
                    // is removed here and added to the root when it moved there.
                    for (int i = 0; i < currentAdapter.getCount(); i++) {
                        if (currentAdapter.getItem(i).id == udata.id) {
                            delete = currentAdapter.getItem(i);
                            break;
                        }
                    }
                    if (delete != null) {
                        currentAdapter.remove(delete);
                        // ルートへ移動した場合はルートに追加
                        if (udata.folderId == 0L) {
                            rootAdapter.add(udata);
                        }
                    }
                } else if (mCurrentFolderID == 0L) {
                    // ルートの場合、現在地を元に編集
                    YJABookmark3Data udate = null;
                    int i;
                    // i is kept after the loop so the new data replaces the old at the same index:
                    // an id found at index 4 is removed and udata is inserted at 4.
                    for (i = 0; i < rootAdapter.getCount(); i++) {
                        if (rootAdapter.getItem(i).id == udata.id) {
                            udate = rootAdapter.getItem(i);
                            break;
                        }
                    }
                    if (udate != null) {
                        // データ領域更新のみ
                        rootAdapter.remove(udate);
                        rootAdapter.insert(udata, i);
                    }
                } else {
                    // 現フォルダ内で編集の場合、現在地を元に編集
                    YJABookmark3Data udate = null;
                    int i;
                    // Same replacement as for the root, done on the open folder's list.
                    for (i = 0; i < currentAdapter.getCount(); i++) {
                        if (currentAdapter.getItem(i).id == udata.id) {
                            udate = currentAdapter.getItem(i);
                            break;
                        }
                    }
                    if (udate != null) {
                        // データ領域更新のみ
                        currentAdapter.remove(udate);
                        currentAdapter.insert(udata, i);
                    }
                }
            }

            // Both adapters are redrawn even when they are the same list at the root.
            rootAdapter.notifyDataSetChanged();
            currentAdapter.notifyDataSetChanged();
            checkBookmarkExist();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The menu is rebuilt on every call: only the bookmark tab at the root (displayed child 0)
        // gets the new-folder menu, and returning false shows no menu.
        MenuInflater m = getMenuInflater();
        menu.clear();
        if (mTabHost.getCurrentTab() == TAB_BOOKMARK) {
            if (isEditmode()) {
                // 編集モードの場合
                toggleEditMode();
                return false;
            } else if (mBookmarkFlipper.getDisplayedChild() == 0) {
                // ルートの場合
                m.inflate(R.menu.bookmark3_base_menu, menu);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back on the bookmark tab first leaves edit mode, then leaves the open folder; at the
        // root, and on the history tab, the default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mTabHost.getCurrentTab() == TAB_BOOKMARK) {
            if (isEditmode()) {
                // 編集モードの場合
                toggleEditMode();
                return true;
            } else if (mBookmarkFlipper.getChildCount() > 1) {
                // フォルダの場合、ルートへ戻る
                showPreviousFolder();
                return true;
            } else {
                // ルートの場合
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTabChanged(final String tabId) {

        // 編集モードだったら、編集モードを終了する
        if (isEditmode()) {
            // Edit mode is left before switching tabs so the bookmark tab and return button are
            // not left disabled.
            toggleEditMode();
        }
        if (TextUtils.equals(TAB_BOOKMARK_TAG, tabId)) {
            YJASrdService.sendSrdBrowserBookmark2();
            // Builds the bookmark views if they have not been set up yet.
            if (mBookmarkFlipper == null) {
                setUpViewsBookmark();
            }
        } else {
            YJASrdService.sendSrdBrowserHistory();
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar and the return button both act as back: they leave the open folder, or
        // finish the screen at the root.
        switch (v.getId()) {
        case R.id.bookmark3_folder_title:
        case R.id.bookmark3_return_button: {
            if (mBookmarkFlipper.getChildCount() > 1) {
                showPreviousFolder();
            } else {
                finish();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause that is not caused by a screen opened from here finishes the activity, unless
        // it is already finishing.
        if (!mCallingActivity && !isFinishing()) {
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the session opened in onStart.
        mSmartSensorManager.endSession();
    }

    /**
     * Unlike startActivity, this sets neither EXTRA_FROM_HOME nor EXTRA_FOLDER, so the screen
     * starts with false and no start folder.
     */
    public static final void start(Activity activity, int bookmarkOrHistory) {
        Intent i = new Intent(activity.getApplicationContext(), YJABookmark3Activity.class);
        i.putExtra(EXTRA_TYPE, bookmarkOrHistory);
        activity.startActivity(i);
    }

    public static void startActivityFromHome(Activity activity) {
        startActivity(activity, true, TYPE_BOOKMARK, null);
    }

    public static void startActivityFromBrowser(Activity activity, int type) {
        startActivity(activity, false, type, null);
    }

    /**
     * folder, when not null and a folder, opens as soon as the root list has loaded; type selects
     * the starting tab.
     */
    public static void startActivity(Activity activity, boolean isFormHome, int type, YJABookmark3Data folder) {
        Intent i = new Intent(YJAApplication.getAppContext(), YJABookmark3Activity.class);
        i.putExtra(EXTRA_FROM_HOME, isFormHome);
        i.putExtra(EXTRA_TYPE, type);
        i.putExtra(EXTRA_FOLDER, folder);
        activity.startActivity(i);
    }
}
