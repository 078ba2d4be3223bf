/*
 * Wraps a search box, a clear button, a voice button and a camera button, and forwards their
 * clicks, the Enter key and text edits to a single HeaderListener. onFinishInflate looks up the
 * child views and wires their listeners, so the public methods depend on it having run first. Text
 * edits pass through a TextWatcher that updates the clear button on every change but reports a
 * query to the listener only when it differs from the last one reported.
 */
package jp.co.weltalin.android.yjtop.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView;
import jp.co.weltalin.android.yjtop.domain.model.SearchQueryType;

public class HeaderView extends BaseHeaderView {

    // No-op listener used while no listener is set
    private static final HeaderListener emptyListener = new HeaderListener() {
        @Override
        public void onQueryChanged(String query) {
        }

        @Override
        public void onQuerySubmitted() {
        }

        @Override
        public void onQueryBoxClicked() {
        }

        @Override
        public void onClearClicked() {
        }

        @Override
        public void onCameraClicked() {
        }

        @Override
        public void onVoiceClicked() {
        }
    };

    EditText queryEditText;
    ImageView clearImageView;
    private View voiceSearchView;
    private View cameraSearchView;

    /**
     * Last text passed to onQueryChanged. It starts as null, so the first text change is always
     * reported.
     */
    private String lastQuery;

    private HeaderListener listener = emptyListener;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before the duplicate check, so the clear button stays in step even
                // when the listener is not notified.
                updateClearVisibility(s);

                // Rewriting the same text, as selectQueryText does, fires this callback but is not
                // reported again.
                if (TextUtils.equals(s, lastQuery)) {
                    return;
                }

                lastQuery = s.toString();
                listener.onQueryChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };
    }

    private void onQueryBoxClick(View view) {
        listener.onQueryBoxClicked();
    }

    private boolean onQueryKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN submits, so one Enter press submits once. The matching ACTION_UP
        // returns false and is not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            listener.onQuerySubmitted();
            return true;
        }
        return false;
    }

    private void onClearClick(View view) {
        listener.onClearClicked();
    }

    private void onVoiceClick(View view) {
        listener.onVoiceClicked();
    }

    private void onCameraClick(View view) {
        listener.onCameraClicked();
    }

    private void selectQueryText() {
        final String query = queryEditText.getText().toString();

        queryEditText.requestFocus();
        // Setting the same text again goes through the watcher, which skips notifying the listener
        // because the text equals lastQuery.
        queryEditText.setText(query);

        // A URL is selected as a whole so it can be replaced at once
        if (SearchQueryType.URL == SearchQueryType.getType(query)) {
            queryEditText.selectAll();
        } else {
            queryEditText.setSelection(query.length());
        }
    }

    public void clearQuery() {
        setQuery(null);
    }

    public void postSelectQueryText() {
        // Posting to the view's queue defers the focus and selection until queued work, such as
        // layout, has run.
        queryEditText.post(this::selectQueryText);
    }

    public String getQuery() {
        return queryEditText.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        queryEditText = (EditText) findViewById(R.id.query);
        queryEditText.setOnClickListener(view -> onQueryBoxClick(view));
        queryEditText.setOnKeyListener((view, keyCode, event) -> onQueryKey(view, keyCode, event));
        queryEditText.addTextChangedListener(createTextWatcher());

        clearImageView = (ImageView) findViewById(R.id.clear);
        clearImageView.setOnClickListener(view -> onClearClick(view));

        voiceSearchView = findViewById(R.id.voice);
        voiceSearchView.setOnClickListener(view -> onVoiceClick(view));

        cameraSearchView = findViewById(R.id.camera);

        // The camera click listener is attached only when the base class check returns true.
        // Otherwise clicking the camera view does not call onCameraClicked.
        if (getCameraSearchIsVisibleIsNeed()) {
            cameraSearchView.setOnClickListener(view -> onCameraClick(view));
        }
    }

    public void setListener(HeaderListener listener) {
        // Substituting the no-op listener lets every callback call it without a null check.
        this.listener = (listener == null) ? emptyListener : listener;
    }

    public void setQuery(String query) {
        EditText editText = queryEditText;

        editText.setText(query);
        // An empty or null query puts the cursor at 0. Otherwise the cursor goes after the text as
        // actually stored, so "abc" puts it at 3.
        editText.setSelection(TextUtils.isEmpty(query) ? 0 : editText.getText().length());
    }

    public interface HeaderListener {

        void onQueryChanged(String query);

        void onQuerySubmitted();

        void onQueryBoxClicked();

        void onClearClicked();

        void onCameraClicked();

        void onVoiceClicked();
    }
}
