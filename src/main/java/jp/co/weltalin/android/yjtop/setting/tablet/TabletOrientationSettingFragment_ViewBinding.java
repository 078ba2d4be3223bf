/*
 * Binds TabletOrientationSettingFragment's four orientation radio buttons and routes a click on
 * any of them to one handler. Each button is looked up once and stored on the fragment as a field.
 * The same view is also kept locally and given a listener that calls onClickItem. Unbind reverses
 * both steps, and a second call throws.
 */
package jp.co.weltalin.android.yjtop.setting.tablet;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import l1.b_2;
import l1.d_2;

public class TabletOrientationSettingFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as cleared.
     */
    private TabletOrientationSettingFragment target;

    /**
     * The stored buttons exist so that unbind can remove the listeners that the constructor
     * attached.
     */
    private View view2131297664;

    private View view2131297665;

    private View view2131297662;

    private View view2131297663;

    public TabletOrientationSettingFragment_ViewBinding(final TabletOrientationSettingFragment target, View source) {
        this.target = target;

        View view;
        view = d_2.e(source, R.id.portrait, "field 'mButtonPortrait' and method 'onClickItem'");
        target.mButtonPortrait = d_2.c(view, R.id.portrait, "field 'mButtonPortrait'", RadioButton.class);
        view2131297664 = view;
        // The argument to onClickItem is derived from the clicked view v rather than from a field,
        // so one handler can serve all four buttons.
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                // Every listener below makes this same call; only the view it is attached to
                // differs.
                target.onClickItem(d_2.b(v, "doClick", 0, "onClickItem", 0, RadioButton.class));
            }
        });
        view = d_2.e(source, R.id.portrait_reverse, "field 'mButtonPortraitReverse' and method 'onClickItem'");
        target.mButtonPortraitReverse = d_2.c(view, R.id.portrait_reverse, "field 'mButtonPortraitReverse'", RadioButton.class);
        view2131297665 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickItem(d_2.b(v, "doClick", 0, "onClickItem", 0, RadioButton.class));
            }
        });
        view = d_2.e(source, R.id.landscape, "field 'mButtonLandscape' and method 'onClickItem'");
        target.mButtonLandscape = d_2.c(view, R.id.landscape, "field 'mButtonLandscape'", RadioButton.class);
        view2131297662 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickItem(d_2.b(v, "doClick", 0, "onClickItem", 0, RadioButton.class));
            }
        });
        // The field is spelled mButtonLandScapeReverse, with a capital S, and must match the
        // fragment's declaration exactly.
        view = d_2.e(source, R.id.landscape_reverse, "field 'mButtonLandScapeReverse' and method 'onClickItem'");
        target.mButtonLandScapeReverse = d_2.c(view, R.id.landscape_reverse, "field 'mButtonLandScapeReverse'", RadioButton.class);
        view2131297663 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickItem(d_2.b(v, "doClick", 0, "onClickItem", 0, RadioButton.class));
            }
        });
    }

    @Override
    public void unbind() {
        TabletOrientationSettingFragment target = this.target;
        // Guards against a double unbind, which would otherwise call setOnClickListener on nulled
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButtonPortrait = null;
        target.mButtonPortraitReverse = null;
        target.mButtonLandscape = null;
        target.mButtonLandScapeReverse = null;

        // Removing the listeners drops their captured reference to the fragment before the stored
        // views are released.
        view2131297664.setOnClickListener(null);
        view2131297664 = null;
        view2131297665.setOnClickListener(null);
        view2131297665 = null;
        view2131297662.setOnClickListener(null);
        view2131297662 = null;
        view2131297663.setOnClickListener(null);
        view2131297663 = null;
    }
}
