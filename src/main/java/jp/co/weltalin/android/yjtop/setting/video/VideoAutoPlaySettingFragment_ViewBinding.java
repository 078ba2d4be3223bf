/*
 * Binds VideoAutoPlaySettingFragment's on, wifi and off radio buttons as fields and sends a click
 * on any of them to onClickAutoPlayMode. Each button view is stored both on the fragment and
 * locally. Unbind clears the fragment fields, detaches the listeners and throws if it is called a
 * second time.
 */
package jp.co.weltalin.android.yjtop.setting.video;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import l1.b_2;
import l1.d_2;

public class VideoAutoPlaySettingFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment only between construction and unbind.
     */
    private VideoAutoPlaySettingFragment target;

    private View view2131297669;

    private View view2131297671;

    private View view2131297668;

    public VideoAutoPlaySettingFragment_ViewBinding(final VideoAutoPlaySettingFragment target, View source) {
        this.target = target;

        View view;
        // The view found for onButton doubles as the mOnButton field and the click source.
        view = d_2.e(source, R.id.onButton, "field 'mOnButton' and method 'onClickAutoPlayMode'");
        target.mOnButton = d_2.c(view, R.id.onButton, "field 'mOnButton'", RadioButton.class);
        view2131297669 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                // The handler argument comes from the clicked view v, so onClickAutoPlayMode
                // receives whichever of the three buttons was pressed.
                target.onClickAutoPlayMode(d_2.b(v, "doClick", 0, "onClickAutoPlayMode", 0, RadioButton.class));
            }
        });
        view = d_2.e(source, R.id.wifiButton, "field 'mWifiButton' and method 'onClickAutoPlayMode'");
        target.mWifiButton = d_2.c(view, R.id.wifiButton, "field 'mWifiButton'", RadioButton.class);
        view2131297671 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickAutoPlayMode(d_2.b(v, "doClick", 0, "onClickAutoPlayMode", 0, RadioButton.class));
            }
        });
        view = d_2.e(source, R.id.offButton, "field 'mOffButton' and method 'onClickAutoPlayMode'");
        target.mOffButton = d_2.c(view, R.id.offButton, "field 'mOffButton'", RadioButton.class);
        view2131297668 = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickAutoPlayMode(d_2.b(v, "doClick", 0, "onClickAutoPlayMode", 0, RadioButton.class));
            }
        });
    }

    @Override
    public void unbind() {
        VideoAutoPlaySettingFragment target = this.target;
        // A repeated unbind throws here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOnButton = null;
        target.mWifiButton = null;
        target.mOffButton = null;

        // Detaching the listeners releases their captured reference to the fragment.
        view2131297669.setOnClickListener(null);
        view2131297669 = null;
        view2131297671.setOnClickListener(null);
        view2131297671 = null;
        view2131297668.setOnClickListener(null);
        view2131297668 = null;
    }
}
