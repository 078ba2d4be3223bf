/*
 * RecyclerView view holder for a migration row: create picks one of three layouts from the view
 * type, ButterKnife binds the text view and the click handler, and clicks go to a listener that
 * may be set later.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import jp.co.weltalin.android.yjtop.R;

public class MigrationViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.bookmark2_migration_info_text)
    TextView mMigrationWords;

    private MigrationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public static MigrationViewHolder create(LayoutInflater inflater, ViewGroup parent, int migrationViewType) {
        int layoutId;
        // Only view types 1, 2 and 3 are accepted, each with its own layout; any other value, such
        // as 0, throws before anything is inflated.
        if (migrationViewType == 1) {
            layoutId = 2131493070;
        } else if (migrationViewType == 2) {
            layoutId = 2131493071;
        } else if (migrationViewType == 3) {
            layoutId = 2131493044;
        } else {
            throw new IllegalStateException("'migrationViewType' is illegal.");
        }

        // attachToRoot is false because the RecyclerView attaches item views itself; the parent is
        // passed so layout params are resolved against it.
        View v = inflater.inflate(layoutId, parent, false);

        return new MigrationViewHolder(v);
    }

    @OnClick(R.id.l_progress)
    void onMigrationClick() {
        // Clicks arriving before a listener is set, or after it is set to null, are dropped.
        if (clickListener != null) {
            clickListener.onMigrationClicked();
        }
    }

    public interface MigrationClickListener {
        void onMigrationClicked();
    }

    private MigrationClickListener clickListener;

    public void setMigrationWords(String migrationWords) {
        mMigrationWords.setText(migrationWords);
    }

    public void setMigrationClickListener(MigrationClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
