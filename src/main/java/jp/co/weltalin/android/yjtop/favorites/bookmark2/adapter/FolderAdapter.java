package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

/**
 * The folders a bookmark can be put in, for a spinner; an entry's id is the folder's id.
 */
public class FolderAdapter extends ArrayAdapter<Bookmark> {

    public FolderAdapter(Context context, int resource, List<Bookmark> folders) {
        super(context, resource, folders);
    }

    public void setFolders(List<Bookmark> folders) {
        clear();
        addAll(folders);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).keepId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
