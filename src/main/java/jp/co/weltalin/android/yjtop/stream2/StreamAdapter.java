package jp.co.weltalin.android.yjtop.stream2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ViewLogEntry;

/**
 * A stream's list: its rows are the contents the subclass holds ({@link #getContentCount}, {@link #getContentItem},
 * {@link #getContentViewType}); a row is view-logged once ({@link #logViewHolder} with its entry of
 * {@link #getViewLogEntries}) when it is first bound after the rows were laid out ({@link #updateViewLogs}).
 */
public abstract class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Set<Integer> loggedPositions = new HashSet<>();

    public abstract int getContentCount();

    public abstract int getContentViewType(int position);

    protected abstract Object getContentItem(int position);

    protected abstract List<ViewLogEntry> getViewLogEntries();

    public abstract ServiceLogger2<?> getLogger();

    public abstract Fragment getFragment();

    /** Logs a child row of a row holding a list of its own. */
    public abstract void sendChildViewLog(RecyclerView.ViewHolder viewHolder, int position);

    /** Logs a row's view by its entry. */
    public abstract void logViewHolder(RecyclerView.ViewHolder holder, ViewLogEntry entry);

    @Override
    public int getItemCount() {
        return getContentCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getContentViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        List<ViewLogEntry> entries = getViewLogEntries();
        if (position < entries.size() && entries.get(position) != null && loggedPositions.add(position)) {
            logViewHolder(holder, entries.get(position));
        }
    }

    /** The rows were laid out anew: each is logged again when it is bound. */
    public void updateViewLogs(boolean singleColumn) {
        loggedPositions.clear();
    }

    /** The rows are laid out again from what the list holds. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    protected boolean isLastPosition(int position) {
        return position == getContentCount() - 1;
    }
}
