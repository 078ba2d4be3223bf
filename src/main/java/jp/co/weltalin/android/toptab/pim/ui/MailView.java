/*
 * Shows a mail tile with an unread-count badge and sends taps to the mail page or to login. update
 * reads the cached article from UpsMailProvider and sets the badge: hidden below 1, the number
 * itself from 1 to 99, and a fixed string resource above that. It runs from onResume and whenever
 * the store registered under code -102 by bindStoreChange reports a change. A failed store update
 * is handed to the hosting home activity. The click listener is built once in initialize and
 * handed out through getOnClickListener rather than set on this view here.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.toptab.home.ui.ToptabHomeActivity;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.UpsMailArticle;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;
import jp.co.weltalin.android.yjtop2.yconnect.YJAYConnect;

public class MailView extends RelativeLayout implements ToptabModule {
    private TextView mBadgeView;
    private ForegroundStoreChangeListener mStoreChangeListener;
    /**
     * Built once in initialize; this class never attaches it to itself, so callers fetch it
     * through getOnClickListener.
     */
    private OnClickListener mOnClickListener;

    public MailView(Context context) {
        super(context);
        initialize(context);
    }

    public MailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void onResume(boolean deviceRotate) {
        update(deviceRotate);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void bindStoreChange() {
        // Must be paired with unbindStoreChange using the same code and listener instance.
        DataStoreReceiver.addListener(-102, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-102, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int w) {
    }

    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(2130903139, this);
        mBadgeView = (TextView) rootView.findViewById(R.id.mail_badge_number);

        mOnClickListener = createOnClickListener();

        // The context is cast to Activity here and to ToptabHomeActivity in the failure handler
        // and click path, so this view must live inside that activity.
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(int storeCode) {
            }

            @Override
            protected void handleStoreFailed(int storeCode, ErrorModel errorModel) {
                ((ToptabHomeActivity)getContext()).notifyYConnectStoreFailed(errorModel);
            }

            @Override
            protected void handleStoreChange(int storeCode) {
                // Refreshes the badge after the mail store reports new data.
                update(false);
            }
        };
    }

    final void update(boolean deviceRotate) {
        UpsMailArticle article = UpsMailProvider.getUpsMailArticle();
        // With no cached article yet, the badge keeps whatever it last showed.
        if (article == null) {
            return;
        }

        int count = article.count;
        // Worked cases: 0 hides the badge, 42 shows "42", and 150 shows the overflow string
        // resource.
        if (count < 1) {
            mBadgeView.setVisibility(GONE);

        } else if (1 <= count && count <= 99) {
            mBadgeView.setVisibility(VISIBLE);
            mBadgeView.setText(String.valueOf(count));

        } else {
            mBadgeView.setVisibility(VISIBLE);
            mBadgeView.setText(2131230940);
        }
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    private OnClickListener createOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is judged by a non-empty ID from YJAYConnect; a null or empty ID counts as
                // logged out.
                boolean isLogin = !TextUtils.isEmpty(YJAYConnect.getYid());
                // メール画面遷移時にindexgicのSRDを送信する
                YJASrdService.sendRdsigHomeMail(isLogin);
                // A logged-in user goes to the mail page in the tab browser; otherwise the home
                // activity starts the login flow.
                if (isLogin) {
                    String url = "http://mail.example/";
                    Activity activity = (Activity) getContext();
                    YJATabBrowserActivity2.start(activity, url);
                } else {
                    ((ToptabHomeActivity)getContext()).login();
                }
            }
        };
    }
}
