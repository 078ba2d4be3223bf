/*
 * Wires a settings fragment to its layout through Butter Knife's Utils. It fills view fields,
 * attaches debounced listeners that forward each row tap to a matching method on the fragment, and
 * builds a list of the tablet-only views. Each clickable row is also stored in a field of this
 * object so unbind can detach its listener. unbind nulls the fragment fields first and then clears
 * each listener, and a second call throws because the target is already null. If a required id is
 * missing from the layout, the constructor throws and names the field or method in the message.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    /**
     * Twelve rows that carry click listeners, kept only for unbind; the three account rows are
     * also set as fragment fields.
     */
    private View accountDefaultRow;
    private View accountValueRow;
    private View accountFidoRow;
    private View regionCodeRow;
    private View notificationRow;
    private View fontSizeRow;
    private View fortuneRow;
    private View searchRow;
    private View shortcutWidgetRow;
    private View browserRow;
    private View videoAutoPlayRow;
    private View tabletOrientationRow;

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);

        View view;

        // One lookup serves two roles, so the description names both the field and the method.
        // castView then checks that the row is a TextView and throws if it is not.
        view = Utils.findRequiredView(source, R.id.account_default_row, "field 'mAccountDefaultView' and method 'onClickAccountDefault'");
        target.mAccountDefaultView = Utils.castView(view, R.id.account_default_row, "field 'mAccountDefaultView'", TextView.class);
        accountDefaultRow = view;
        // Butter Knife's DebouncingOnClickListener ignores further taps until it re-enables itself
        // on the main thread, so a quick double tap calls the fragment once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAccountDefault();
            }
        });

        view = Utils.findRequiredView(source, R.id.account_value_row, "field 'mAccountValueView' and method 'onClickAccountValue'");
        target.mAccountValueView = Utils.castView(view, R.id.account_value_row, "field 'mAccountValueView'", TextView.class);
        accountValueRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAccountValue();
            }
        });

        view = Utils.findRequiredView(source, R.id.account_fido_row, "field 'mAccountFidoView' and method 'onClickAccountFido'");
        target.mAccountFidoView = Utils.castView(view, R.id.account_fido_row, "field 'mAccountFidoView'", TextView.class);
        accountFidoRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAccountFido();
            }
        });

        // These views are only read or updated by the fragment and get no listeners.
        target.mAccountFidoViewDivider = Utils.findRequiredView(source, R.id.fido_divider, "field 'mAccountFidoViewDivider'");
        target.mFortuneValueView = Utils.findRequiredViewAsType(source, R.id.fortune_value, "field 'mFortuneValueView'", TextView.class);
        target.mLocationValueView = Utils.findRequiredViewAsType(source, R.id.region_code_value, "field 'mLocationValueView'", TextView.class);
        target.mVideoAutoPlayView = Utils.findRequiredViewAsType(source, R.id.video_auto_play_value, "field 'mVideoAutoPlayView'", TextView.class);
        target.mTabletOrientationValue = Utils.findRequiredViewAsType(source, R.id.tablet_orientation_value, "field 'mTabletOrientationValue'", TextView.class);

        // From here on the rows are click targets only, so the fragment holds no field for them
        // and each description names just the method.
        view = Utils.findRequiredView(source, R.id.region_code_row, "method 'onClickRegionCodeView'");
        regionCodeRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickRegionCodeView();
            }
        });

        view = Utils.findRequiredView(source, R.id.notification_row, "method 'onClickNotificationView'");
        notificationRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickNotificationView();
            }
        });

        view = Utils.findRequiredView(source, R.id.font_size_row, "method 'onClickFontSizeView'");
        fontSizeRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFontSizeView();
            }
        });

        view = Utils.findRequiredView(source, R.id.fortune_row, "method 'onClickFortuneView'");
        fortuneRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickFortuneView();
            }
        });

        view = Utils.findRequiredView(source, R.id.search_row, "method 'onClickSearchView'");
        searchRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickSearchView();
            }
        });

        view = Utils.findRequiredView(source, R.id.shortcut_widget_row, "method 'onClickShortcutWidgetView'");
        shortcutWidgetRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickShortcutWidgetView();
            }
        });

        view = Utils.findRequiredView(source, R.id.browser_row, "method 'onClickBrowserView'");
        browserRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBrowserView();
            }
        });

        view = Utils.findRequiredView(source, R.id.video_auto_play_row, "method 'onClickVideoAutoPlayView'");
        videoAutoPlayRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickVideoAutoPlayView();
            }
        });

        // This row also joins mTabletViews below, where it is looked up a second time.
        view = Utils.findRequiredView(source, R.id.tablet_orientation_row, "method 'onClickTabletOrientationView'");
        tabletOrientationRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickTabletOrientationView();
            }
        });

        // Both ids are required, so findRequiredView throws instead of returning null, and the
        // list holds exactly two views: the orientation row wired above and its divider.
        target.mTabletViews = Utils.listFilteringNull(new View[]{
                Utils.findRequiredView(source, R.id.tablet_orientation_row, "field 'mTabletViews'"),
                Utils.findRequiredView(source, R.id.tablet_orientation_divider, "field 'mTabletViews'")});
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        // The next line sets target to null, so a repeat unbind fails here before it touches any
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The local target keeps the fragment reachable while its fields are cleared, before the
        // listeners are removed.
        target.mScrollView = null;
        target.mAccountDefaultView = null;
        target.mAccountValueView = null;
        target.mAccountFidoView = null;
        target.mAccountFidoViewDivider = null;
        target.mFortuneValueView = null;
        target.mLocationValueView = null;
        target.mVideoAutoPlayView = null;
        target.mTabletOrientationValue = null;
        target.mTabletViews = null;

        // Each row drops its listener, which holds the fragment, and then this object drops the
        // row.
        accountDefaultRow.setOnClickListener(null);
        accountDefaultRow = null;

        accountValueRow.setOnClickListener(null);
        accountValueRow = null;

        accountFidoRow.setOnClickListener(null);
        accountFidoRow = null;

        regionCodeRow.setOnClickListener(null);
        regionCodeRow = null;

        notificationRow.setOnClickListener(null);
        notificationRow = null;

        fontSizeRow.setOnClickListener(null);
        fontSizeRow = null;

        fortuneRow.setOnClickListener(null);
        fortuneRow = null;

        searchRow.setOnClickListener(null);
        searchRow = null;

        shortcutWidgetRow.setOnClickListener(null);
        shortcutWidgetRow = null;

        browserRow.setOnClickListener(null);
        browserRow = null;

        videoAutoPlayRow.setOnClickListener(null);
        videoAutoPlayRow = null;

        tabletOrientationRow.setOnClickListener(null);
        tabletOrientationRow = null;
    }
}
