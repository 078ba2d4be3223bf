/*
 * Search box header made of an EditText with clear, voice and keyboard buttons, wired once
 * inflation finishes. Clicks, the Enter key and text changes are forwarded to one
 * HeaderViewListener. Every text change swaps the clear and voice buttons, but query-changed
 * callbacks fire only when the text differs from lastQuery. updateIcons picks the box background
 * and keyboard button visibility from the suggestion state.
 */
package jp.co.weltalin.android.yjtop.search.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ViewUtils;

public class HeaderView extends LinearLayout {

    /**
     * Last text reported to the listener; starts null, so the first text change is always
     * reported, even an empty one.
     */
    String lastQuery;
    private EditText queryEditText;
    private View clearButton;
    private View voiceButton;
    private View keyboardButton;
    /**
     * May be null; each callback path checks it before use.
     */
    HeaderViewListener listener;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // One listener serves the edit text, clear and voice buttons and dispatches by id;
        // keyboardButton gets no click listener here.
        View.OnClickListener listener = createClickListener();

        queryEditText = (EditText) findViewById(R.id.query_edittext);
        queryEditText.setOnClickListener(listener);
        queryEditText.setOnKeyListener(createKeyListener());
        queryEditText.addTextChangedListener(createTextWatcher());

        clearButton = findViewById(R.id.query_clear);
        clearButton.setOnClickListener(listener);

        voiceButton = findViewById(R.id.voice_input);
        voiceButton.setOnClickListener(listener);

        keyboardButton = findViewById(R.id.keyboard_input);
    }

    /**
     * Goes through setQuery, so the text watcher runs and may report an empty query.
     */
    public void clearQuery() {
        setQuery(null);
    }

    public String getQuery() {
        return queryEditText.getText().toString();
    }

    /**
     * Null is treated as empty, and the cursor is placed after the last character.
     */
    public void setQuery(String query) {
        if (query == null) {
            query = "";
        }

        queryEditText.setText(query);
        queryEditText.setSelection(query.length());
    }

    /**
     * Empties and then restores the same text, so the watcher reports "" and then the text again.
     * For "abc" the listener receives "" and then "abc", with focus requested in between. Empty
     * text stays empty and only takes focus.
     */
    public void resetQuery() {
        String query = queryEditText.getText().toString();
        queryEditText.setText(null);
        queryEditText.requestFocus();
        if (!TextUtils.isEmpty(query)) {
            queryEditText.setText(query);
            queryEditText.setSelection(query.length());
        }
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceButton.setEnabled(enabled);
    }

    public EditText getQueryEditText() {
        return queryEditText;
    }

    /**
     * True shows the clear button and hides voice; false does the opposite. The text watcher
     * passes true whenever the box has text.
     */
    final void setVoiceVisible(boolean isVisible) {
        if (isVisible) {
            clearButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                int id = v.getId();
                if (id == R.id.query_edittext) {
                    listener.onQueryClick();
                } else if (id == R.id.query_clear) {
                    listener.onClearClick();
                } else if (id == R.id.voice_input) {
                    listener.onVoiceClick();
                }
            }
        };
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change: typing "a" into an empty box shows clear and hides voice.
                boolean isEmpty = TextUtils.isEmpty(s);
                setVoiceVisible(!isEmpty);

                // TextUtils.equals accepts a null lastQuery, so repeated identical text is
                // reported only once.
                if (!TextUtils.equals(s, lastQuery)) {
                    lastQuery = s.toString();
                    if (listener != null) {
                        listener.onQueryChanged(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private View.OnKeyListener createKeyListener() {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the Enter key's down event is acted on and consumed, even without a
                // listener; its up event and all other keys return false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onEnterKey();
                    }
                    handled = true;
                }

                return handled;
            }
        };
    }

    /**
     * With visible suggestions only the default background is set and the keyboard button keeps
     * its visibility. Without suggestions, useKeyboardIcon picks the shadowless background and
     * shows the button; otherwise it keeps the default background and hides the button.
     */
    public void updateIcons(boolean hasVisibleSuggestions, boolean useKeyboardIcon) {
        int resId = R.drawable.shape_search_box_dawn;
        if (!hasVisibleSuggestions) {
            if (useKeyboardIcon) {
                resId = R.drawable.shape_search_box_dawn_without_shadow;
                keyboardButton.setVisibility(VISIBLE);

            } else {
                keyboardButton.setVisibility(GONE);
            }
        }

        ViewUtils.setBackground(queryEditText, resId);
    }

    public void setListener(HeaderViewListener l) {
        listener = l;
    }
}
