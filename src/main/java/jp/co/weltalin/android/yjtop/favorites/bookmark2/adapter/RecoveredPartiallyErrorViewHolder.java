/*
 * Shows a header row that reports a partial recovery error and has only a close button, whose tap
 * goes to an optional listener. create inflates the row unattached, and the generated binding
 * wires the click.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.weltalin.android.yjtop.R;

class RecoveredPartiallyErrorViewHolder extends RecyclerView.ViewHolder {

    interface Listener {
        void onClose();
    }

    /**
     * Optional; with none set, close taps are ignored.
     */
    private Listener listener;

    private RecoveredPartiallyErrorViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.recovered_partially_error_close)
    void onClickClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    public static RecoveredPartiallyErrorViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with parent for its layout params but not attached, since the RecyclerView adds
        // it.
        View itemView = inflater.inflate(R.layout.ft_bookmark_recovered_partially_error_header, parent, false);
        return new RecoveredPartiallyErrorViewHolder(itemView);
    }
}
