/*
 * Builds and shows a popup above a given menu button, holding a bookmark/read-it-later header tab
 * group, a content area and four footer buttons. The popup and all its views are made once, in the
 * constructor. show measures the content and places it above the button; toggle switches between
 * showing and closing it. The content area shows one of three states at a time: a progress bar, a
 * message with a button, or a list fed by an adapter the caller passes in. Tab changes are stored
 * through the preferences helper and, like footer clicks, passed to the single
 * OnMenuClickListener.
 */
package jp.co.weltalin.android.yjtop2.menu.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;

/**
 * いわゆるポップアップ型メニューウィンドウ
 */
public class MenuWindow implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * メニューの選択を通知するリスナ
     */
    public interface OnMenuClickListener {

        /**
         * Receives the id of the newly checked header radio button.
         */
        void onHeaderClick(int checkedRadioButtonId);

        /**
         * Receives the view id of the footer button that was clicked.
         */
        void onFooterClick(int buttonResId);
    }

    private static final String TAG = MenuWindow.class.getSimpleName();

    /**
     * In dp; show scales it by the screen density.
     */
    private static final int WINDOW_PADDING_BOTTOM = 12;

    private Context mContext;
    private LayoutInflater mInflater;

    private Button mMenuButton;
    private PopupWindow mPopupWindow;

    private RadioGroup mHeaderRadioGroup;

    private ProgressBar mContentsProgressBar;
    private TextView mContentsTextView;
    private Button mContentsButton;
    private ListView mContentsListView;

    private OnMenuClickListener mMenuClickListener;

    private YJASharedPreferencesHelper mPreferencesHelper;

    public MenuWindow(Context context, Button addBetweenMenuButton) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreferencesHelper = YJASharedPreferencesHelper.getInstance();
        mMenuButton = addBetweenMenuButton;
        // The popup is made here, so setOnKeyListener, show and the layout methods can be called
        // right after construction.
        mPopupWindow = createPopupWindow();
    }

    @Override
    public void onClick(View v) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onFooterClick(v.getId());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tab is stored only while a listener is set. During construction no listener exists
        // yet, so restoring the saved tab in createContentView neither writes preferences nor
        // calls back.
        if (mMenuClickListener != null) {
            // -301: あとで読む, -302: ブックマーク
            final int sectionId = checkedId ==
                    R.id.yjtop2_menu_header_readitlater ? -301 : -302;
            mPreferencesHelper.setMenuCurrentTabId(sectionId);
            mMenuClickListener.onHeaderClick(checkedId);
        }
    }

    public int getCheckedHeaderButtonId() {
        return mHeaderRadioGroup.getCheckedRadioButtonId();
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.mMenuClickListener = listener;
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        mPopupWindow.getContentView().setOnKeyListener(listener);
    }

    public void show() {
        // レイアウトを設定して高さを計測
        final View view = mPopupWindow.getContentView();
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // The width is fixed to the screen width and the height is unbounded, so getMeasuredHeight
        // gives the full height the content needs.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(
                mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        // 対象のメニューボタンの矩形を取得して上に合わせて表示
        Rect r = new Rect();
        mMenuButton.getGlobalVisibleRect(r);
        int padding = (int) (WINDOW_PADDING_BOTTOM * YJAApplication.getDensity());
        // Puts the popup's bottom edge a padding's distance above the button's top. At density 2.0
        // the padding is 24 px; with the button top at 1700 and a measured height of 800, y is
        // 876.
        int y = (r.top - view.getMeasuredHeight()) - padding;
        mPopupWindow.showAtLocation(mMenuButton, Gravity.NO_GRAVITY, 0, y);
        YJASrdService.sendSrdMenu("open");
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void toggle() {
        if (mPopupWindow.isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    public void showProgressLayout() {
        // Each of the three layout methods leaves exactly one of these visible: the progress bar,
        // the message text with its button, or the list.
        mContentsProgressBar.setVisibility(View.VISIBLE);
        mContentsTextView.setVisibility(View.GONE);
        mContentsButton.setVisibility(View.GONE);
        mContentsListView.setVisibility(View.GONE);
    }

    /**
     * textId and btnId are string resource ids; the listener replaces any click handler set by an
     * earlier call.
     */
    public void showMessageLayout(int textId, int btnId, View.OnClickListener listener) {
        mContentsProgressBar.setVisibility(View.GONE);
        mContentsTextView.setVisibility(View.VISIBLE);
        mContentsButton.setVisibility(View.VISIBLE);
        mContentsListView.setVisibility(View.GONE);
        mContentsTextView.setText(textId);
        mContentsButton.setText(btnId);
        mContentsButton.setOnClickListener(listener);
    }

    public void showArticleLayout(BaseAdapter adapter, AdapterView.OnItemClickListener itemListener) {
        mContentsProgressBar.setVisibility(View.GONE);
        mContentsTextView.setVisibility(View.GONE);
        mContentsButton.setVisibility(View.GONE);
        mContentsListView.setVisibility(View.VISIBLE);
        mContentsListView.setAdapter(adapter);
        mContentsListView.setOnItemClickListener(itemListener);
    }

    private PopupWindow createPopupWindow() {
        final View contentView = createContentView();
        PopupWindow popupWindow = new PopupWindow(mMenuButton);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the content view receives key events for the listener set through
        // setOnKeyListener. Outside touch together with a background drawable lets a touch outside
        // the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        Drawable background = mContext.getResources().getDrawable(2130837757);
        popupWindow.setBackgroundDrawable(background);
        return popupWindow;
    }

    private View createContentView() {
        View contentView = mInflater.inflate(2130903103, null);
        // Lets the content view take focus so its OnKeyListener receives key events.
        contentView.setFocusableInTouchMode(true);

        mHeaderRadioGroup = (RadioGroup) contentView.findViewById(R.id.yjtop2_menu_header_radiogroup);
        mHeaderRadioGroup.setOnCheckedChangeListener(this);
        // Restores the tab stored by onCheckedChanged; any stored value other than -301 selects
        // the bookmark tab.
        int checkedHeaderButtonId =
                mPreferencesHelper.getMenuCurrentTabId() == -301 ? R.id.yjtop2_menu_header_readitlater
                        : R.id.yjtop2_menu_header_bookmark;
        mHeaderRadioGroup.check(checkedHeaderButtonId);

        mContentsProgressBar = (ProgressBar) contentView.findViewById(R.id.yjtop2_menu_progressbar);
        mContentsTextView = (TextView) contentView.findViewById(R.id.yjtop2_menu_textview);
        mContentsButton = (Button) contentView.findViewById(R.id.yjtop2_menu_button);
        mContentsListView = (ListView) contentView.findViewById(R.id.yjtop2_menu_listview);

        // All four footer buttons share onClick, which forwards only the view id.
        contentView.findViewById(R.id.yjtop2_menu_footer_home).setOnClickListener(this);
        contentView.findViewById(R.id.yjtop2_menu_footer_suggest).setOnClickListener(this);
        contentView.findViewById(R.id.yjtop2_menu_footer_search).setOnClickListener(this);
        contentView.findViewById(R.id.yjtop2_menu_footer_setting).setOnClickListener(this);

        return contentView;
    }
}
