/*
 * Builds a browser title bar from an inflated layout and forwards its button clicks to the owning
 * browser activity, which pushes page state back in through the package-private setters.
 * setProgress switches between a loading look (progress bar and stop button) and an idle look
 * (reload button), and mInLoad keeps that switch to once per load. setUrlString shows http and
 * https addresses without their scheme prefix and shows other addresses as given. Several views
 * are optional in the layout, so each is null-checked before use.
 */
package jp.co.weltalin.android.common.browser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.weltalin.android.common.YBitmapFactory;

public class YCBHeader extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = YCBHeader.class.getSimpleName();
    private final YCBBrowserActivity mActivity;
    private final TextView mTxtTitle;
    private final ProgressBar mProgress;
    private final View mBtnHome;
    private final ImageView mImgFavicon;
    private final View mFrmUrlBg;
    private final TextView mTxtUrl;
    private final View mBtnReload;
    private final View mBtnStop;
    private final View mTxtSearch;
    private Drawable mGenericFavicon;
    private final View mFrmEditHeader;
    private final EditText mEdtUrl;
    private final String[] ALLOWED_SCHEMES = { "http", "https" };
    /**
     * True from the first unfinished progress update shown while attached until an update reaches
     * the bar's maximum.
     */
    private boolean mInLoad;

    public YCBHeader(YCBBrowserActivity activity, int layout, int flag) {
        super(activity, null);
        mActivity = activity;
        LayoutInflater.from(activity).inflate(layout, this);
        mTxtTitle = (TextView) findViewById(R.id.ycb_header_title);
        // Found in the activity's view hierarchy, not in the header layout inflated above.
        mProgress = (ProgressBar) mActivity.findViewById(R.id.ycb_header_progress);
        mBtnHome = findViewById(R.id.ycb_header_home);
        mImgFavicon = (ImageView) findViewById(R.id.ycb_header_favicon);
        mFrmUrlBg = findViewById(R.id.ycb_header_url_bg);
        mTxtUrl = (TextView) findViewById(R.id.ycb_header_url);
        mBtnReload = findViewById(R.id.ycb_header_reload);
        mBtnStop = findViewById(R.id.ycb_header_stop);
        mTxtSearch = findViewById(R.id.ycb_header_search);
        // Home, stop, reload, search and the URL background are optional; only the views present
        // get this header as their click listener.
        if (mBtnHome != null) {
            mBtnHome.setOnClickListener(this);
        }
        mTxtUrl.setCompoundDrawablePadding(5);
        if (mBtnStop != null) {
            mBtnStop.setOnClickListener(this);
        }
        if (mBtnReload != null) {
            mBtnReload.setOnClickListener(this);
        }
        if (mTxtSearch != null) {
            mTxtSearch.setOnClickListener(this);
        }
        if (mFrmUrlBg != null) {
            mFrmUrlBg.setOnClickListener(this);
        }

        mGenericFavicon = new BitmapDrawable(YBitmapFactory.decodeResource(getResources(), R.drawable.ycb_web_browser));

        mFrmEditHeader = null;
        mEdtUrl = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; tapping the URL background asks the activity to start URL
        // editing.
        int id = v.getId();
        if (id == R.id.ycb_header_home) {
            mActivity.performHomeClick();
        } else if (id == R.id.ycb_header_search) {
            mActivity.performSearchClick();
        } else if (id == R.id.ycb_header_stop) {
            mActivity.stopLoading();
        } else if (id == R.id.ycb_header_reload) {
            mActivity.getTopWindow().reload();
        } else if (id == R.id.ycb_header_url_bg) {
            mActivity.performEditUrl();
        }
    }

    void setTitleString(String text) {
        // A null title means no page title is known yet, so the loading placeholder string is
        // shown.
        if (text == null) {
            mTxtTitle.setText(R.string.title_bar_loading);
        } else {
            try {
                mTxtTitle.setText(text);
            } catch (StringIndexOutOfBoundsException e) {
                mTxtTitle.setText(null);
            }
        }
    }

    void setFavicon(Bitmap bm) {
        mImgFavicon.setImageBitmap(bm);
    }

    @SuppressWarnings("unused")
    void setLock(Drawable d) {
        // Nothing to do..
    }

    void setProgress(int value) {
        // Reaching the maximum or beyond ends the load. With a max of 100, a value of 100 hides
        // the bar and stop and shows reload, while 99 only moves the bar.
        if (value >= mProgress.getMax()) {
            mTxtUrl.setCompoundDrawables(null, null, null, null);
            mProgress.setVisibility(View.GONE);
            if (mBtnStop != null) {
                mBtnStop.setVisibility(View.GONE);
            }
            if (mBtnReload != null) {
                mBtnReload.setVisibility(View.VISIBLE);
            }
            mInLoad = false;
        } else {
            mProgress.setProgress(value);
            // The loading look is applied only on the first unfinished update of a load and only
            // while attached to a window; later updates just move the bar.
            if (!mInLoad && getWindowToken() != null) {
                mProgress.setVisibility(View.VISIBLE);
                if (mBtnStop != null) {
                    mBtnStop.setVisibility(View.VISIBLE);
                }
                if (mBtnReload != null) {
                    mBtnReload.setVisibility(View.GONE);
                }
                mInLoad = true;
            }
        }
    }

    void setUrlString(String url) {
        if (TextUtils.isEmpty(url)) {
            mTxtUrl.setText(null);
        } else {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (uri != null && isAllowedScheme(scheme)) {
                int indexStripHttp = scheme.length() + 3;
                // A URL shorter than its prefix shows empty text.
                if (url.length() < indexStripHttp) {
                    mTxtUrl.setText(null);
                } else {
                    try {
                        mTxtUrl.setText(url.substring(indexStripHttp));
                    } catch (StringIndexOutOfBoundsException e) {
                        mTxtUrl.setText(null);
                    }
                }
            } else {
                mTxtUrl.setText(url);
            }
        }
    }

    void setToTabPicker() {
        // The tab picker title replaces the URL, and the favicon and progress bar are cleared.
        mTxtUrl.setText(R.string.tab_picker_title);
        setFavicon(null);
        setLock(null);
        mProgress.setVisibility(View.GONE);
    }

    void setEditUrlString(String url) {
        if (mEdtUrl != null) {
            mEdtUrl.setText(url);
        }
    }

    void setEditMode(boolean mode) {
        if (mFrmEditHeader != null) {
            if (mode) {
                mFrmEditHeader.setVisibility(View.VISIBLE);
            } else {
                mFrmEditHeader.setVisibility(View.GONE);
            }
            mFrmEditHeader.setFocusable(false);
        }
    }

    private boolean isAllowedScheme(String scheme) {
        // Exact, case-sensitive match against ALLOWED_SCHEMES; a URL without a scheme gives null
        // and is rejected.
        return scheme != null && Arrays.asList(ALLOWED_SCHEMES).indexOf(scheme) != -1;
    }

}
