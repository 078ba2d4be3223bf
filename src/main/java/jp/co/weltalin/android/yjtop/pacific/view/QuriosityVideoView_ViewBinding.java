/*
 * Sets the title, source, image and time view fields of QuriosityVideoView from the source view,
 * and nulls them again on unbind. Unbinding twice throws IllegalStateException.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.stream.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.R;

public class QuriosityVideoView_ViewBinding implements Unbinder {
    private QuriosityVideoView target;

    public QuriosityVideoView_ViewBinding(QuriosityVideoView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the given class, with the
        // field name in the message.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.titleText61, "field 'titleView'", VisitedTextView.class);
        target.cpView = Utils.findRequiredViewAsType(source, R.id.source, "field 'cpView'", VisitedTextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.videoTime, "field 'timeView'", TextView.class);
    }

    @Override
    public void unbind() {
        QuriosityVideoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields are nulled, so a later unbind finds null and fails
        // instead of repeating the work.
        this.target = null;

        target.titleView = null;
        target.cpView = null;
        target.imageView = null;
        target.timeView = null;
    }
}
