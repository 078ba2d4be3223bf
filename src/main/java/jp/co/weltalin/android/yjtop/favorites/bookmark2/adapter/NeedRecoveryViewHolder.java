/*
 * Shows a header row asking the user to recover bookmarks. Its button reports onRetry and its link
 * reports onClose to a listener set from outside, and create inflates the row without attaching
 * it.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.weltalin.android.yjtop.R;

public class NeedRecoveryViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onRetry();
        void onClose();
    }

    /**
     * Null until setListener is called; taps before then do nothing.
     */
    private Listener listener;

    private NeedRecoveryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public static NeedRecoveryViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // The parent only supplies layout params; the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.ft_bookmark_recover_header, parent, false);
        return new NeedRecoveryViewHolder(itemView);
    }

    @OnClick(R.id.ft_bookmark_recover_btn)
    void onButtonClick() {
        if (this.listener != null) {
            this.listener.onRetry();
        }
    }

    @OnClick(R.id.ft_bookmark_recover_link)
    void onLinkClick() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
