/*
 * Shows a bookmark-list header with a synced notice and an optional error line, and forwards its
 * close and help taps to one listener. create inflates the row, and the generated binding wires
 * its views and clicks.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.weltalin.android.yjtop.R;

class MigrationSyncedViewHolder extends RecyclerView.ViewHolder {

    interface Listener {
        void onClose();
        void onHelp();
    }

    @BindView(R.id.ft_bookmark_synced_error_text)
    LinearLayout mErrorText;

    /**
     * May stay null, in which case taps on close and help are ignored.
     */
    private Listener listener;

    private MigrationSyncedViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden error line takes no space in the header.
     */
    void setErrorVisible(boolean visible) {
        if (visible) {
            mErrorText.setVisibility(View.VISIBLE);
        } else {
            mErrorText.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ft_bookmark_close)
    void onClickClose() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    @OnClick(R.id.ft_bookmark_synced_help)
    void onClickHelp() {
        if (this.listener != null) {
            this.listener.onHelp();
        }
    }

    public static MigrationSyncedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies the layout params.
        View itemView = inflater.inflate(R.layout.ft_bookmark_synced_header, parent, false);
        return new MigrationSyncedViewHolder(itemView);
    }
}
