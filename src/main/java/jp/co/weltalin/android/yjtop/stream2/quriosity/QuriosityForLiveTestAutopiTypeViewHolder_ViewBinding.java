/*
 * Links a QuriosityForLiveTestAutopiTypeViewHolder to its view tree: the constructor finds the
 * required view by id, casts it and stores it in mQuriosityView, and unbind clears both that field
 * and the stored holder.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityForLiveTestView;

public class QuriosityForLiveTestAutopiTypeViewHolder_ViewBinding implements Unbinder {
    private QuriosityForLiveTestAutopiTypeViewHolder target;

    public QuriosityForLiveTestAutopiTypeViewHolder_ViewBinding(QuriosityForLiveTestAutopiTypeViewHolder target, View source) {
        this.target = target;

        target.mQuriosityView = Utils.findRequiredViewAsType(source, R.id.stream_card_quriosity_live, "field 'mQuriosityView'", QuriosityForLiveTestView.class);
    }

    @Override
    public void unbind() {
        QuriosityForLiveTestAutopiTypeViewHolder target = this.target;
        // Since target is nulled on the first call, a second unbind throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuriosityView = null;
    }
}
