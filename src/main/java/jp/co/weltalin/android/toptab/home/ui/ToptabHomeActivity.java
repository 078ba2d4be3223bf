package jp.co.weltalin.android.toptab.home.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.OnImpressionListener;
import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.pim.util.PimViewUtil;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

/**
 * The older top tab's home: its modules (the views of its layout that are {@link ToptabModule}s)
 * in one scrolled column. They listen to their stores while it is shown and read them when it
 * resumes; the data service loads every section once, later resumes the signed-in sections.
 */
public class ToptabHomeActivity extends Activity {

    /** Request code of the sign-in screen. */
    static final int REQUEST_LOGIN = 1061;

    /** Error id of a job whose sign-in has expired. */
    private static final int ERROR_LOGIN_EXPIRED = 7;

    private final List<ToptabModule> mModules = new ArrayList<ToptabModule>();
    private final List<OnImpressionListener> mImpressionListeners = new ArrayList<OnImpressionListener>();
    private ScrollView mMainView;
    private boolean mReloaded;
    AlertDialog mLoginAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toptab_home);
        mMainView = (ScrollView) findViewById(R.id.toptab_home_main_view);
        collectModules(mMainView);
        mMainView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                notifyImpressions();
            }
        });
    }

    private void collectModules(View view) {
        if (view instanceof ToptabModule) {
            mModules.add((ToptabModule) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectModules(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int width = PimViewUtil.calcWidth(this);
        for (ToptabModule module : mModules) {
            module.bindStoreChange();
            module.onWindowWidthChanged(width);
            module.onResume(true);
        }
        if (!mReloaded) {
            DataUpdaterService.performAllData();
            mReloaded = true;
        } else {
            DataUpdaterService.performSectionId(-102);
            DataUpdaterService.performSectionId(-10006);
            DataUpdaterService.performSectionId(-10004);
        }
    }

    @Override
    protected void onPause() {
        for (ToptabModule module : mModules) {
            module.onPause();
            module.unbindStoreChange();
        }
        super.onPause();
    }

    /** Opens the sign-in screen. */
    public void login() {
        YJAYConnect.login(this, REQUEST_LOGIN);
    }

    /** A job that failed because the sign-in expired asks to sign in again; other failures are the modules'. */
    public void notifyYConnectStoreFailed(ErrorModel error) {
        if (error == null || error.id != ERROR_LOGIN_EXPIRED || isFinishing()
                || (mLoginAlertDialog != null && mLoginAlertDialog.isShowing())) {
            return;
        }
        mLoginAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.toptab_home_login_alert_title)
                .setMessage(R.string.toptab_home_login_alert_message)
                .setPositiveButton(R.string.toptab_home_login_alert_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                })
                .create();
        mLoginAlertDialog.show();
    }

    public void addOnImpressionListener(OnImpressionListener listener) {
        if (!mImpressionListeners.contains(listener)) {
            mImpressionListeners.add(listener);
        }
    }

    public void removeOnImpressionListener(OnImpressionListener listener) {
        mImpressionListeners.remove(listener);
    }

    /** Whether some of the view is inside the scrolled area now. */
    public boolean isScrolledIntoView(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        mMainView.offsetDescendantRectToMyCoords(view, rect);
        int top = mMainView.getScrollY();
        return rect.top < top + mMainView.getHeight() && rect.bottom > top;
    }

    /** Tells the listeners whose part has scrolled into the shown area. */
    void notifyImpressions() {
        int bottom = mMainView.getScrollY() + mMainView.getHeight();
        for (OnImpressionListener listener : new ArrayList<OnImpressionListener>(mImpressionListeners)) {
            if (listener.getTop() < bottom) {
                listener.onImpression();
            }
        }
    }
}
