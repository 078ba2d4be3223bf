package jp.co.weltalin.android.yjtop.pacific.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;

public class QuriosityVideoView_ViewBinding implements Unbinder {
    private QuriosityVideoView target;

    public QuriosityVideoView_ViewBinding(QuriosityVideoView target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or has the wrong type. The description string
        // names the field in the error.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", VisitedTextView.class);
        target.mCp = Utils.findRequiredViewAsType(source, R.id.cp, "field 'mCp'", VisitedTextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.video_image, "field 'mImage'", ImageView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.posted_time, "field 'mTime'", TextView.class);
    }

    @Override
    public void unbind() {
        QuriosityVideoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a second unbind throws. Fields are nulled so the views
        // are no longer held.
        this.target = null;

        target.mTitle = null;
        target.mCp = null;
        target.mImage = null;
        target.mTime = null;
    }
}
