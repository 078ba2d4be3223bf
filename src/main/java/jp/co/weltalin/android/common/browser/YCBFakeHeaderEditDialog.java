/*
 * A URL editing panel that replaces the activity's fake title bar while shown. show hides that
 * bar, inflates the given layout into this dialog and pre-fills the URL set earlier through
 * setUrlString. It also queues a message that focuses the field and opens the soft keyboard.
 * Pressing Enter validates the trimmed text and, when it parses, starts the activity's own class
 * on it. dismiss removes the views, drops the references and hides the keyboard.
 */
package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.weltalin.android.common.YLog;

class YCBFakeHeaderEditDialog extends YWebDialog {
    static final String TAG = YCBFakeHeaderEditDialog.class.getSimpleName();
    EditText mEdtUrl;
    private final int mResLayout;
    private YCBHeader mFakeHeader;
    private View mFrmEditHeader;

    private static final int MSG_REQUEST_FOCUS = 0;

    /**
     * URL to pre-fill; it must be set before show, and null leaves the field empty.
     */
    private String mUrlString;

    YCBFakeHeaderEditDialog(YCBBrowserActivity activity,  int resLayout)
    {
        super(activity);
        mResLayout = resLayout;
    }

    @Override
    protected void show()
    {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mActivity.hideFakeTitleBar();

        mFakeHeader = mActivity.mFakeHeader;
        super.show();

        // Inflates with this dialog as the root, so the layout's views become its children and
        // removeAllViews in dismiss clears them.
        mFrmEditHeader = inflater.inflate(mResLayout, this);

        mEdtUrl = (EditText)mFrmEditHeader.findViewById(R.id.ycb_header_url_edit);
        mEdtUrl.setText(mUrlString);
        if (mUrlString != null) {
            // Places the cursor at the end of the pre-filled URL.
            mEdtUrl.setSelection(mUrlString.length());
        }
        mEdtUrl.setOnKeyListener(mKeyListener);
        // Focus and keyboard are requested in a later message, after show has returned.
        mHandler.sendEmptyMessage(MSG_REQUEST_FOCUS);
    }

    @Override
    protected void dismiss()
    {
        removeAllViews();

        // References are dropped after the views are removed, so a focus message still queued sees
        // a null field.
        mFakeHeader = null;
        mFrmEditHeader = null;
        mEdtUrl = null;

        super.dismiss();
        hideSoftInput();
    }

    /**
     * Bound to the looper of the thread that constructs the dialog.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_REQUEST_FOCUS:
                    // URL入力欄にフォーカスしてキーボードを表示
                    if (mEdtUrl != null)
                    {
                        mEdtUrl.requestFocus();
                        InputMethodManager manager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(mEdtUrl, 0);
                    }
                    break;
            }
        }
    };

    private final View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            boolean result = false;
            // Only the release of Enter is acted on. It is consumed even when the text is empty or
            // fails to parse.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                String urlString = mEdtUrl.getText().toString().trim();

                if (!TextUtils.isEmpty(urlString)) {
                    try {
                        // Parsing serves only as validation: a YParseException skips the launch,
                        // and the trimmed text itself, not the parsed address, is passed to start.
                        YCBWebAddress webAddress = new YCBWebAddress(urlString);
                        YCBBrowserActivity.start(mActivity, mActivity.getClass(), urlString);
                        YLog.d(TAG, "%s : %s", urlString, webAddress);
                    } catch (YParseException e) {
                        // 不正なURLの場合は何もしない
                    }
                }
                result = true;
            }
            return result;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    void setUrlString(String urlString) {
        mUrlString = urlString;
    }

}
