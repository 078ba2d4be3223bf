/*
 * ButterKnife binding that copies the module view's children from a source view into the target's
 * fields and clears them again on unbind. Each findRequiredViewAsType call fails on a missing or
 * mistyped view, so the layout must contain every one of those ids. unbind may run only once per
 * binding: it drops the target reference first, so a second call throws instead of touching fields
 * that are already null.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;

public class QuriosityForLiveTestView_ViewBinding implements Unbinder {
    private QuriosityForLiveTestView target;

    public QuriosityForLiveTestView_ViewBinding(QuriosityForLiveTestView target, View source) {
        this.target = target;

        // The string argument names the field in the failure message raised when the lookup fails.
        target.mTimelineModuleLayout = Utils.findRequiredViewAsType(source, R.id.home_timeline_module_layout, "field 'mTimelineModuleLayout'", LinearLayout.class);
        target.mTimelineModuleTitle1View = Utils.findRequiredViewAsType(source, R.id.home_timeline_module_title1_view, "field 'mTimelineModuleTitle1View'", VisitedTextView.class);
        target.mTimelineModuleCp1View = Utils.findRequiredViewAsType(source, R.id.home_timeline_module_cp1_view, "field 'mTimelineModuleCp1View'", VisitedTextView.class);
        target.mTimelineModuleImage1View = Utils.b(source, R.id.home_timeline_module_image1_view, "field 'mTimelineModuleImage1View'", ImageView.class);
        target.mTimelineModuleTitle2View = Utils.findRequiredViewAsType(source, R.id.home_timeline_module_title2_view, "field 'mTimelineModuleTitle2View'", VisitedTextView.class);
        target.mTimelineModuleCp2View = Utils.findRequiredViewAsType(source, R.id.home_timeline_module_cp2_view, "field 'mTimelineModuleCp2View'", VisitedTextView.class);
        target.mTimelineModuleImage2View = Utils.b(source, R.id.home_timeline_module_image2_view, "field 'mTimelineModuleImage2View'", ImageView.class);
        target.mTimelineModule1Layout = Utils.findRequiredViewAsType(source, R.id.home_timeline_module1_layout, "field 'mTimelineModule1Layout'", LinearLayout.class);
        target.mTimelineModule2Layout = Utils.findRequiredViewAsType(source, R.id.home_timeline_module2_layout, "field 'mTimelineModule2Layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        QuriosityForLiveTestView target = this.target;
        // The target reference also serves as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field releases the views, so the target no longer holds the old view
        // hierarchy; the fields stay null until a new binding is made.
        target.mTimelineModuleLayout = null;
        target.mTimelineModuleTitle1View = null;
        target.mTimelineModuleCp1View = null;
        target.mTimelineModuleImage1View = null;
        target.mTimelineModuleTitle2View = null;
        target.mTimelineModuleCp2View = null;
        target.mTimelineModuleImage2View = null;
        target.mTimelineModule1Layout = null;
        target.mTimelineModule2Layout = null;
    }
}
