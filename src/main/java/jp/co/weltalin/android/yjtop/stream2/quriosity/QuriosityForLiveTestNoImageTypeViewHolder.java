/*
 * Holds one RecyclerView card in one of two layout widths selected by LayoutType. create maps the
 * type to a layout, inflates it without attaching it to the parent, and passes the view to the
 * constructor. The constructor binds mQuriosityView through ButterKnife, so the field is ready as
 * soon as a holder exists. An optional ActionListener set through setActionListener receives each
 * invokeAction call; if none is set, invokeAction returns without effect.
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

public class QuriosityForLiveTestNoImageTypeViewHolder extends RecyclerView.ViewHolder {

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
     * Public, so an already inflated view can also be wrapped directly; that view must contain
     * stream_card_quriosity_live or binding fails.
     */
    public QuriosityForLiveTestNoImageTypeViewHolder(View itemView) {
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
     * NORMAL maps to stream_card_quriosity_liveview_c and WIDE to its _wide variant; a null type
     * throws NullPointerException before any case is reached.
     */
    public static QuriosityForLiveTestNoImageTypeViewHolder create(
            final LayoutInflater inflater, final ViewGroup parent, final LayoutType type) {
        int resourceId;
        switch (type) {
            case NORMAL:
                resourceId = R.layout.stream_card_quriosity_liveview_c;
                break;
            case WIDE:
                resourceId = R.layout.stream_card_quriosity_liveview_c_wide;
                break;
            default:
                throw new IllegalArgumentException("'type' is illegal.");
        }
        // Passing parent with attachToRoot false gives the view the parent's layout params while
        // leaving the attaching to RecyclerView.
        View itemView = inflater.inflate(resourceId, parent, false);
        return new QuriosityForLiveTestNoImageTypeViewHolder(itemView);
    }
}
