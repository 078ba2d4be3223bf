/*
 * Form for a bookmark item with title and URL text fields and a folder spinner. Views are found in
 * onFinishInflate, which also attaches text watchers that forward each title or URL edit to an
 * optional InputValueWatcher. The folder is chosen and read by adapter item ID rather than by
 * position, so setFolderAdapter must be called before setSelectedFolderId has any effect.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark.item;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.favorites.bookmark.FolderAdapter;
import jp.co.weltalin.android.yjtop.favorites.bookmark.TextChangedWatcher;

/**
 * ブックマークのアイテムに対するフォーム
 */
public class ItemDialogView extends LinearLayout {

    private EditText titleEdit;
    private EditText urlEdit;
    private Spinner folderSpinner;
    /**
     * Optional; while it is null, edits to the title and URL fields are not reported anywhere.
     */
    private InputValueWatcher inputWatcher;

    public ItemDialogView(Context context) {
        super(context);
    }

    public ItemDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleEdit = (EditText) findViewById(R.id.l_yj_bookmark_add_item_title);
        // Watchers are attached once here, before any setter can run, so every later text change
        // passes through them.
        titleEdit.addTextChangedListener(createTitleWatcher());

        urlEdit = (EditText) findViewById(R.id.l_yj_bookmark_add_item_url);
        urlEdit.addTextChangedListener(createUrlWatcher());

        folderSpinner = (Spinner) findViewById(R.id.l_yj_bookmark_add_item_folder);
    }

    public void setFolderAdapter(FolderAdapter adapter) {
        folderSpinner.setAdapter(adapter);
    }

    /**
     * An unknown ID or a missing adapter leaves the current selection unchanged instead of
     * throwing.
     */
    public void setSelectedFolderId(long folderId) {
        int targetPosition = findPositionById(folderId);
        if (targetPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        folderSpinner.setSelection(targetPosition);
    }

    /**
     * Linear scan over adapter item IDs: for IDs 10, 20, 30 and folderId 20 it returns 1, while
     * folderId 40 gives INVALID_POSITION.
     */
    private int findPositionById(long folderId) {
        SpinnerAdapter adapter = folderSpinner.getAdapter();
        if (adapter == null) {
            return AdapterView.INVALID_POSITION;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItemId(i) == folderId) {
                return i;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * Returns the adapter's ID for the selected row; with no adapter or no selection the Spinner
     * reports AdapterView.INVALID_ROW_ID.
     */
    public long getSelectedFolderId() {
        return folderSpinner.getSelectedItemId();
    }

    public void setTitle(String title) {
        titleEdit.setText(title);
    }

    public String getTitle() {
        return titleEdit.getText().toString();
    }

    public void setUrl(String url) {
        urlEdit.setText(url);
    }

    public String getUrl() {
        return urlEdit.getText().toString();
    }

    private TextWatcher createTitleWatcher() {
        return new TextChangedWatcher() {
            @Override
            protected void onTextUpdated(String text) {
                // The watcher field is read at each edit rather than captured here, so one set
                // later through setInputValueWatcher still receives later edits.
                if (inputWatcher == null) {
                    return;
                }
                inputWatcher.onTitleChanged(text);
            }
        };
    }

    private TextWatcher createUrlWatcher() {
        return new TextChangedWatcher() {
            @Override
            protected void onTextUpdated(String text) {
                if (inputWatcher == null) {
                    return;
                }
                inputWatcher.onUrlChanged(text);
            }
        };
    }

    public void setInputValueWatcher(InputValueWatcher inputWatcher) {
        this.inputWatcher = inputWatcher;
    }

    /**
     * Receives title and URL changes through separate callbacks, so a caller can check each field
     * on its own.
     */
    public interface InputValueWatcher {

        void onTitleChanged(String text);

        void onUrlChanged(String text);
    }
}
