/*
 * Wraps one RecyclerView card inflated from one of two layouts keyed by LayoutType. create
 * resolves the layout resource, inflates it under the parent without attaching, and constructs the
 * holder, whose constructor binds mQuriosityView with ButterKnife. setActionListener stores at
 * most one listener, replacing any earlier one, and invokeAction forwards to it; if the stored
 * listener is null, the call is ignored.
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

public class QuriosityForLiveTestTopicsTypeViewHolder extends RecyclerView.ViewHolder {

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
     * Public, so a caller may skip create and supply its own view, provided it contains
     * stream_card_quriosity_live; otherwise binding fails.
     */
    public QuriosityForLiveTestTopicsTypeViewHolder(View itemView) {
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
     * NORMAL resolves to stream_card_quriosity_liveview_topics and WIDE to the _wide variant;
     * passing null throws NullPointerException at the switch.
     */
    public static QuriosityForLiveTestTopicsTypeViewHolder create(LayoutInflater inflater, ViewGroup parent, LayoutType type) {
        int resourceId;
        switch (type) {
            case NORMAL:
                resourceId = R.layout.stream_card_quriosity_liveview_topics;
                break;
            case WIDE:
                resourceId = R.layout.stream_card_quriosity_liveview_topics_wide;
                break;
            default:
                throw new IllegalArgumentException("'type' is illegal.");
        }
        // attachToRoot is false because the RecyclerView attaches item views itself; the parent
        // only supplies layout params.
        View itemView = inflater.inflate(resourceId, parent, false);
        return new QuriosityForLiveTestTopicsTypeViewHolder(itemView);
    }
}
