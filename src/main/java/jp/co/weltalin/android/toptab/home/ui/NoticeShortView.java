/*
 * Shows one notice, the last entry of NoticeProvider's list, as a single text line on the home
 * tab. It hides itself while loading, when there are no notices, or when the disp_other_notices
 * resource is false. A store-change listener built at construction calls update with LOADING when
 * a load starts and with DONE on success or failure. The host attaches that listener with
 * bindStoreChange and removes it with unbindStoreChange, both under request code -903. onResume
 * and onWindowWidthChanged redraw from the remembered status.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.NoticeArticle;
import jp.co.weltalin.android.yjtop2.provider.NoticeProvider;

/**
 * 事務連絡（部分表示用）
 */
public class NoticeShortView extends TextView implements ToptabModule {

    static final private String TAG = NoticeShortView.class.getSimpleName();

    private ForegroundStoreChangeListener mStoreChangeListener;

    enum Status {
        LOADING,//取得中
        DONE,//取得完了
    }

    /**
     * Starts as LOADING, so the view stays hidden until a store callback or a forced onResume
     * moves it to DONE.
     */
    private Status mStatus;

    public NoticeShortView(Context context) {
        super(context);
        initialize(context);
    }

    public NoticeShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NoticeShortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {

        mStatus = Status.LOADING;

        // The context is cast to Activity, so creating this view with any other context throws
        // ClassCastException. The same listener instance is used by both bind and unbind.
        mStoreChangeListener = new DataStoreReceiver.ForegroundStoreChangeListener((Activity)context){
            @Override
            protected void handleStoreStartUpdate(int requestCode) {
                update(Status.LOADING, false);
            }

            @Override
            protected void handleStoreFailed(int requestCode, ErrorModel error) {
                update(Status.DONE, false);
            }

            @Override
            protected void handleStoreChange(int requestCode) {
                update(Status.DONE, false);
            }
        };
    }

    /**
     * The layout depends only on status and on the list read fresh from the provider at each call.
     * force is passed along but not read here.
     */
    final void update(Status status, boolean force) {
        mStatus = status;

        List<NoticeArticle> noticeArticles = NoticeProvider.getNoticeArticles();

        if (mStatus == Status.LOADING) {
            //ローディング中
            layoutNoData();

        } else if (noticeArticles == null || noticeArticles.size() == 0) {
            //データ無し、エラー
            layoutNoData();
        } else {

            // Only the last element is shown; with three notices, index 2 is displayed.
            layout(noticeArticles.get(noticeArticles.size() - 1));

        }
    }

    /**
     * データ無し、読み込み中のレイアウト処理
     */
    private void layoutNoData() {
        setVisibility(View.GONE);
    }

    /**
     * 通常のレイアウト
     */
    private void layout(final NoticeArticle noticeArticle) {


        // This is checked on every layout, so a resource qualifier can keep the view hidden even
        // when notices exist.
        if (!getResources().getBoolean(R.bool.disp_other_notices)) {//通常の事務連絡を表示しない指定
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);

        Resources res = getResources();

        setText(noticeArticle.title);

        int textColorId;
        // Type 2 gets the trouble color; every other type uses the normal color.
        switch (noticeArticle.type) {
            case 2:
                textColorId = R.color.toptab_home_tecnotice_text_trouble;
                break;
            default:
                textColorId = R.color.toptab_home_tecnotice_text;
                break;
        }
        setTextColor(res.getColor(textColorId));

        final String url = noticeArticle.url;
        // With no URL the view is disabled, so taps do nothing even if a click listener from an
        // earlier article is still attached.
        if (TextUtils.isEmpty(url)) {
            setEnabled(false);
        } else {
            setEnabled(true);

            // Copied into finals so the click handler keeps this article's id and type.
            final int id = noticeArticle.id;
            final int type = noticeArticle.type;
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String srdcode = null;
                    // For types other than 1 to 3 no signal is sent, but the URL still opens.
                    switch (type) {
                        case 1:
                            srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_NORMAL;
                            break;
                        case 2:
                            srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_TROUBLE;
                            break;
                        case 3:
                            srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN;
                            break;
                    }
                    if (srdcode != null) {
                        YJASrdService.sendRdsigHomeNotice(srdcode, id);
                    }

                    YJATabBrowserActivity2.start((Activity)getContext(), url);
                }
            });
        }
    }

    @Override
    public void onResume(boolean force) {
        // A forced resume treats loading as finished even if no store callback has arrived;
        // otherwise the last known status is redrawn.
        update(force ? Status.DONE : mStatus, force);
    }

    @Override
    public void onPause() {
        // なにもしない
    }

    @Override
    public void bindStoreChange() {
        DataStoreReceiver.addListener(-903, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-903, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int width) {
        // The dimension is reread so that a resource which varies with width takes effect before
        // the redraw.
        float textSize = getResources().getDimension(R.dimen.toptab_home_tecnotice_text_size);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        update(mStatus, false);
    }

}
