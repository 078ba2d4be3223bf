/*
 * Binds a QuriosityForLiveTestNoImageTypeViewHolder to its layout: the constructor finds the view
 * with id stream_card_quriosity_live, checks its type and assigns mQuriosityView, and unbind later
 * releases both that view and the holder reference.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityForLiveTestView;

public class QuriosityForLiveTestNoImageTypeViewHolder_ViewBinding implements Unbinder {

    private QuriosityForLiveTestNoImageTypeViewHolder target;

    public QuriosityForLiveTestNoImageTypeViewHolder_ViewBinding(QuriosityForLiveTestNoImageTypeViewHolder target, View source) {
        this.target = target;

        target.mQuriosityView = Utils.findRequiredViewAsType(source, R.id.stream_card_quriosity_live, "field 'mQuriosityView'", QuriosityForLiveTestView.class);
    }

    @Override
    public void unbind() {
        QuriosityForLiveTestNoImageTypeViewHolder target = this.target;
        // target is cleared on the first unbind, so calling unbind again throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuriosityView = null;
    }
}
