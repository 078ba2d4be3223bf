/*
 * Runs find-in-page for the browser: typed text goes to a FindController from the host's find
 * session, the match count is shown, and the previous and next buttons step through the matches.
 * The host activity must implement BrowserActivityConnector and supplies the session in onCreate.
 * The controller is fetched lazily on the first text change and dropped again by clearFind. A
 * parent fragment that implements OnFindListener is told when the user closes the search.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.co.weltalin.android.commonbrowser.FindController;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserFindSession;

import l.a.a;

public class BrowserFindFragment extends Fragment implements TextWatcher {
    private Unbinder unbinder;

    interface OnFindListener {
        void onFindClosed();
    }

    @BindView(R.id.tv_matches)
    TextView mMatches;
    @BindView(R.id.ll_matches)
    LinearLayout mMatchesView;
    @BindView(R.id.btn_previous)
    ImageButton mPrevious;
    @BindView(R.id.btn_next)
    ImageButton mNext;
    @BindView(R.id.et_find_keyword)
    EditText mEdit;

    private OnFindListener listener;
    private BrowserActivityConnector host;
    private BrowserFindSession findSession;
    private FindController findController;
    /**
     * Called by the controller with each result. The count text is the total followed by a string
     * resource, so 3 matches reads as 3 plus that suffix, and the arrows are enabled only when
     * there are at least two matches to move between.
     */
    private FindController.OnFindResultListener matchesListener = new FindController.OnFindResultListener() {
        @Override
        public void onFindResult(int index, int total, boolean isSameSearchStr) {
            mMatchesView.setVisibility(View.VISIBLE);

            String overview = String.valueOf(total) + getString(2131820775);
            mMatches.setText(overview);

            if (total > 1) {
                setNavButtonsEnabled(true);
            } else {
                setNavButtonsEnabled(false);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made while the fragment is hidden, or after a restore that left no session, are
        // ignored.
        if (!isVisible() || findSession == null) return;
        if (findController == null) {
            attachFinder(findSession);
        }
        // Empty text turns off the arrows, clears the controller's matches and blanks the count.
        if (s != null && s.length() > 0) {
            findController.find(s.toString(), matchesListener);
        } else {
            setNavButtonsEnabled(false);
            try {
                findController.clearMatches();
            } catch (NullPointerException e) {
            }
            mMatches.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a parent fragment that implements OnFindListener hears about closing; with any
        // other parent, closing notifies no one.
        if (getParentFragment() instanceof OnFindListener) {
            listener = (OnFindListener) getParentFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrowserActivityConnector) {
            host = (BrowserActivityConnector) context;
        } else {
            IllegalArgumentException e = new IllegalArgumentException(
                    "this fragment can only be attached to BrowserActivityConnector");
            a.e(e);
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the session is not fetched again, so findSession stays null for this
        // instance and typing does nothing.
        if (savedInstanceState != null) {
            return;
        }
        findSession = host.getFindSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492970, container, false);
        unbinder = ButterKnife.bind(this, view);

        mEdit.addTextChangedListener(this);
        // The keyboard's search action behaves like the next button.
        mEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onFindNextClick();
                return true;
            }
            return false;
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @OnClick
    public void onFindDoneClick() {
        clearFind();
        if (listener != null) {
            listener.onFindClosed();
        }
    }

    @OnClick
    public void onFindNextClick() {
        if (findController != null) findController.findNext(true);
    }

    @OnClick
    public void onFindPreviousClick() {
        if (findController != null) findController.findNext(false);
    }

    /**
     * While the fragment is visible, emptying the text fires onTextChanged with the controller
     * still set, so the matches are cleared there before the controller is closed and dropped.
     */
    public void clearFind() {
        if (findController == null) return;
        mEdit.setText("");
        mMatches.setText("");
        findController.close();
        findController = null;
    }

    /**
     * Only the first call takes a controller; the arrows start off until a result with two or more
     * matches enables them.
     */
    public void attachFinder(BrowserFindSession session) {
        if (findController == null) {
            findController = session.getFindController();
            setNavButtonsEnabled(false);
        }
    }

    private void setNavButtonsEnabled(boolean enable) {
        mPrevious.setEnabled(enable);
        mNext.setEnabled(enable);
        mPrevious.setFocusable(enable);
        mNext.setFocusable(enable);
    }
}
