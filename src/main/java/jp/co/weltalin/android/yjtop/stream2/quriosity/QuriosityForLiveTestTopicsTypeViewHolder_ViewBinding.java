/*
 * Connects a QuriosityForLiveTestTopicsTypeViewHolder to its views: the constructor looks up
 * stream_card_quriosity_live as a QuriosityForLiveTestView and stores it in mQuriosityView, and
 * unbind nulls that field and drops the holder.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityForLiveTestView;

public class QuriosityForLiveTestTopicsTypeViewHolder_ViewBinding implements Unbinder {

    private QuriosityForLiveTestTopicsTypeViewHolder target;

    public QuriosityForLiveTestTopicsTypeViewHolder_ViewBinding(QuriosityForLiveTestTopicsTypeViewHolder target, View source) {
        this.target = target;

        target.mQuriosityView = Utils.findRequiredViewAsType(source, R.id.stream_card_quriosity_live, "field 'mQuriosityView'", QuriosityForLiveTestView.class);
    }

    @Override
    public void unbind() {
        QuriosityForLiveTestTopicsTypeViewHolder target = this.target;
        // The first unbind nulls target, so any later call reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuriosityView = null;
    }
}
