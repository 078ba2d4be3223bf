/*
 * Wraps one RecyclerView card whose layout is chosen by LayoutType. The static create method picks
 * a layout resource, inflates it under the parent without attaching it, and hands the view to the
 * constructor. The constructor fills mQuriosityView through ButterKnife, so the field is set once
 * create returns. A caller can register an ActionListener and later call invokeAction to forward
 * an event; without a listener the call does nothing.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.quriosity.view.QuriosityForLiveTestView;

public class QuriosityForLiveTestAutopiTypeViewHolder extends RecyclerView.ViewHolder {

    public enum LayoutType {
        NORMAL,
        WIDE
    }

    @BindView(R.id.stream_card_quriosity_live)
    public QuriosityForLiveTestView mQuriosityView;

    private ActionListener actionListener;

    public interface ActionListener {
        void onAction();
    }

    /**
     * Private, so create is the only way to obtain a holder; binding fails if the inflated layout
     * lacks the stream_card_quriosity_live view.
     */
    private QuriosityForLiveTestAutopiTypeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void invokeAction() {
        if (actionListener != null) {
            actionListener.onAction();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * NORMAL selects stream_card_quriosity_liveview_a and WIDE selects its _wide variant; a null
     * type throws NullPointerException at the switch.
     */
    public static QuriosityForLiveTestAutopiTypeViewHolder create(LayoutInflater inflater, ViewGroup parent, LayoutType type) {
        int resourceId;
        switch (type) {
            case NORMAL:
                resourceId = R.layout.stream_card_quriosity_liveview_a;
                break;
            case WIDE:
                resourceId = R.layout.stream_card_quriosity_liveview_a_wide;
                break;
            default:
                throw new IllegalArgumentException("'type' is illegal.");
        }
        // attachToRoot is false because RecyclerView adds item views itself; parent is still
        // passed so its layout params are applied.
        View itemView = inflater.inflate(resourceId, parent, false);
        return new QuriosityForLiveTestAutopiTypeViewHolder(itemView);
    }
}
