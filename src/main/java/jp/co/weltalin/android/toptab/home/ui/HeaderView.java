/*
 * Header bar that inflates its layout and wires three click targets. The login button opens
 * settings when a user id is present and otherwise asks the host activity to log in. The search
 * text and search button both send a signal through YJASrdService and then open the search screen.
 * onResume refreshes the login label from the current id. onWindowWidthChanged re-reads resource
 * values for button visibility and the search margin. The host context must be an Activity.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.settings.ui.SettingActivity;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;
import jp.co.weltalin.android.toptab.common.util.ToptabScreenUtil;
import jp.co.weltalin.android.toptab.search.ui.ToptabSearchActivity;

/*
 * ヘッダーViewです。
 * 検索部とログインボタンを表示、クリックして画面を遷移させます。
 */
public class HeaderView extends LinearLayout implements ToptabModule {
    private TextView mLoginButton;
    private View mSearchText;
    private String mLoginSuffix;

    public HeaderView(final Context context) {
        super(context);

        initialize();
    }

    public HeaderView(final Context context,
                      final AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public HeaderView(final Context context,
                      final AttributeSet attrs,
                      final int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        inflate(getContext(), R.layout.toptab_home_header, this);

        // The result is cast to TextView but stored as a plain View, which is all the click and
        // margin code needs.
        mSearchText = (TextView) findViewById(R.id.toptab_header_search_text);
        mLoginButton = (TextView) findViewById(R.id.toptab_header_login);
        mLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final String yid = YJAYConnect.getYid();
                // TextUtils.isEmpty treats both null and "" as logged out.
                final boolean isLoggedIn = !TextUtils.isEmpty(yid);

                YJASrdService.sendRdsigHomeAccount(isLoggedIn);
                if (isLoggedIn) {
                    SettingActivity.startActivity((Activity) getContext());
                } else {
                    // The logged-out path requires the host context to be a ToptabHomeActivity;
                    // any other Activity throws ClassCastException here.
                    ToptabHomeActivity activity = (ToptabHomeActivity) getContext();
                    activity.login();
                }
            }
        });
        mSearchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leading "" turns the + chain into string concatenation. If the three parts
                // are numbers, for example 2, 1 and 0, data becomes "210" rather than their sum 3.
                final String data = "" + ToptabScreenUtil.getScreenSizeType(getResources()) + ToptabScreenUtil.getScreenOrientationType(getResources()) + getHomeScrollPositionType();
                YJASrdService.sendRdsigHeaderSearch(YJASrdService.HEADER_SEARCH_FROM_HOME, YJASrdService.HEADER_SEARCH_TYPE_BOX, data);
                ToptabSearchActivity.start((Activity) getContext(), 0);
            }
        });
        findViewById(R.id.toptab_header_search_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button variant sends only the source and type, with no screen or scroll
                // data.
                YJASrdService.sendRdsigHeaderSearch(YJASrdService.HEADER_SEARCH_FROM_HOME, YJASrdService.HEADER_SEARCH_TYPE_BUTTON);
                ToptabSearchActivity.start((Activity) getContext(), 0);
            }
        });
        // The suffix is appended after the user id in update().
        mLoginSuffix = getResources().getString(R.string.toptab_login_accout_name_suffix);
    }

    /**
     * The id is read on every call. Logged out shows the shared login string in bold, and logged
     * in shows id plus suffix in normal weight. The force flag does not change the result.
     */
    private void update(final boolean force) {
        final String yid = YJAYConnect.getYid();

        if (TextUtils.isEmpty(yid)) {
            mLoginButton.setText(jp.co.weltalin.android.yjtop2.R.string.login);
            mLoginButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);

        } else {
            mLoginButton.setText(yid + mLoginSuffix);
            mLoginButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    @Override
    public void onResume(final boolean force) {
        update(force);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void bindStoreChange() {
    }

    @Override
    public void unbindStoreChange() {
    }

    @Override
    public void onWindowWidthChanged(final int orientationState) {
        // A value of 0 shows the login button and any other value hides it with GONE, so it takes
        // no space. The value is read from resources here so that it matches the current
        // configuration.
        final int loginDisplayWidth = getResources().getInteger(R.integer.toptab_header_login_display_width);
        mLoginButton.setVisibility(loginDisplayWidth == 0 ? View.VISIBLE : View.GONE);

        // The search text's layout params must be MarginLayoutParams. Setting them back applies
        // the new left margin.
        final MarginLayoutParams params = (MarginLayoutParams) mSearchText.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.toptab_header_search_left_margin);
        mSearchText.setLayoutParams(params);
    }

    // 0: アクションバーの高さ未満のスクロール位置, 1: それ以上
    final int getHomeScrollPositionType() {
        // Looks up the main ScrollView through the host Activity, so the view with this id must be
        // present in that activity.
        final ScrollView scrollView = (ScrollView) ((Activity) getContext()).findViewById(R.id.toptab_home_main_view);

        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        // The threshold is the theme's action bar size converted to pixels. For example, at 112
        // px, a scrollY of 100 gives 0 and a scrollY of 150 gives 1.
        final int scrollThresholdHeight = (int) TypedValue.complexToDimension(typedValue.data, getResources().getDisplayMetrics());

        return scrollView.getScrollY() < scrollThresholdHeight ? 0 : 1;
    }

}
