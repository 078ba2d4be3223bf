/*
 * Shows a header with the bookmark's title, plus its URL when it is not a folder, over the actions
 * in the bookmark_actions array, and opens the edit or delete dialog for the chosen action.
 * newInstance stores the bookmark and its list position in the arguments, and onAttach reads them
 * back into fields before the dialog is built. Each follow-up dialog receives this fragment's
 * target fragment and a request code picked by action and folder flag, so the result goes to the
 * same target that opened this one.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

public class SelectActionFragment extends DialogFragment {
    private static final String BOOKMARK = "bookmark";
    private static final String POSITION = "position";

    private Bookmark bookmark;
    private int position;

    public SelectActionFragment() {
        // Keeps this instance across configuration changes, so the bookmark and position fields
        // survive a rotation.
        setRetainInstance(true);
    }

    private DialogInterface.OnClickListener createClickListener() {
        return this::onActionSelected;
    }

    /**
     * The clicked index selects a string resource id from the same array that filled the list; a 0
     * id is ignored, the edit string opens the edit dialog, and any other id opens the delete
     * dialog.
     */
    private void onActionSelected(DialogInterface dialog, int which) {
        TypedArray items = getResources().obtainTypedArray(R.array.bookmark_actions);
        int resId = items.getResourceId(which, 0);
        items.recycle();
        if (resId == 0) {
            return;
        }

        if (resId == R.string.bookmark_action_edit) {
            showEditDialog();
        } else {
            showDeleteDialog();
        }
    }

    public static SelectActionFragment newInstance(Bookmark bookmark, int position) {
        Bundle arg = new Bundle();
        arg.putInt(POSITION, position);
        arg.putSerializable(BOOKMARK, bookmark);

        SelectActionFragment fragment = new SelectActionFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    private void showDeleteDialog() {
        if (bookmark == null) {
            return;
        }

        DeleteDialogFragment dialog = DeleteDialogFragment.newInstance(bookmark, position);

        // Folders use request code 6 and items code 5 for the target fragment.
        int code = bookmark.isFolder() ? 6 : 5;

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, code);
        }

        dialog.show(getFragmentManager(), "delete_dialog");
    }

    private void showEditDialog() {
        if (bookmark == null) {
            return;
        }

        BookmarkDialogFragment dialog;
        String tag;
        int code;

        // Folders open the folder editor with code 4 and tag "folder_dialog"; items open the item
        // editor with code 3 and tag "item_dialog".
        if (bookmark.isFolder()) {
            dialog = EditFolderDialogFragment.newInstance(bookmark, position);
            code = 4;
            tag = "folder_dialog";
        } else {
            dialog = EditItemDialogFragment.newInstance(bookmark, position);
            code = 3;
            tag = "item_dialog";
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            dialog.setTargetFragment(targetFragment, code);
        }

        dialog.show(getFragmentManager(), tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        bookmark = (Bookmark) bundle.getSerializable(BOOKMARK);
        position = bundle.getInt(POSITION);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_bookmark_action, null);

        TextView title = view.findViewById(R.id.bookmark_action_title_text_view);
        TextView url = view.findViewById(R.id.bookmark_action_url_text_view);

        if (bookmark != null) {
            title.setText(bookmark.title());

            if (bookmark.isFolder()) {
                url.setVisibility(View.GONE);
            } else {
                url.setText(bookmark.url());
                url.setVisibility(View.VISIBLE);
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(view)
                .setItems(R.array.bookmark_actions, createClickListener())
                .create();
    }
}
