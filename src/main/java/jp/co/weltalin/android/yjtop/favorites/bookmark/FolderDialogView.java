/*
 * A linear layout around an EditText that holds a folder name. Once inflation has attached a text
 * watcher, each text change is passed on to an optional listener.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.SimpleTextWatcher;

public class FolderDialogView extends LinearLayout {

    private EditText titleEdit;

    /**
     * Optional listener, null until set. The watcher reads it at each change, so whichever
     * listener was set last gets the events.
     */
    private OnTitleChangeListener titleChangeListener;

    public FolderDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FolderDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderDialogView(Context context) {
        this(context, null, 0);
    }

    public String getTitle() {
        return titleEdit.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain R.id.folder_edit_title. Until this runs, titleEdit is null, and
        // getTitle and setTitle throw NullPointerException.
        titleEdit = (EditText) findViewById(R.id.folder_edit_title);
        titleEdit.addTextChangedListener(createTextWatcher());
    }

    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        titleChangeListener = listener;
    }

    public void setTitle(String title) {
        titleEdit.setText(title);
    }

    private TextWatcher createTextWatcher() {
        return new SimpleTextWatcher() {

            @Override
            protected void onTextChanged(String text) {
                // With no listener set, text changes are simply ignored.
                if (titleChangeListener == null) {
                    return;
                }
                titleChangeListener.onTitleChanged(text);
            }
        };
    }

    public interface OnTitleChangeListener {

        void onTitleChanged(String title);
    }
}
