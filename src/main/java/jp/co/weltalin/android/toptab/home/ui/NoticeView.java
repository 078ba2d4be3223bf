/*
 * Shows a list of notice rows on the home tab, one per child TextView of the inflated
 * toptab_home_service_notice layout. It fills the rows from NoticeProvider's notices and leaves
 * one row free for each non-empty image campaign list. A store-change listener built at
 * construction calls update with LOADING or DONE. The host attaches it with bindStoreChange and
 * removes it with unbindStoreChange under request code -903. update hides the whole view while
 * loading or when no notices exist; otherwise layout decides how many rows to show, fills their
 * text, color and background, and attaches click handlers that send an rd signal and open the URL.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
 * 事務連絡
 */
public class NoticeView extends LinearLayout implements ToptabModule {

    static final private String TAG = NoticeView.class.getSimpleName();

    private ForegroundStoreChangeListener mStoreChangeListener;

    enum Status {
        LOADING,//取得中
        DONE,//取得完了
    }

    private Status mStatus;

    public NoticeView(Context context) {
        super(context);
        initialize(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {

        // Inflating with this as the root makes the layout's views direct children.
        // onWindowWidthChanged and layout cast every child to TextView, so the layout must contain
        // only TextViews.
        LayoutInflater.from(context).inflate(R.layout.toptab_home_service_notice, this);

        // The view stays hidden until a store callback or a forced onResume sets DONE.
        mStatus = Status.LOADING;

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
     * Status decides whether to show anything, and the notice list is reread on each call. force
     * is not used in the layout.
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
            // This branch is reached only with a non-empty list.
            layout(noticeArticles);
        }
    }

    @Override
    public void onResume(boolean force) {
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
        final int childCount = getChildCount();
        float textSize = getResources().getDimension(R.dimen.toptab_home_tecnotice_text_size);
        for (int i = 0 ; i < childCount ; i++) {
            TextView textView = (TextView)getChildAt(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        update(mStatus, false);
    }

    /**
     * Example: with 5 child rows, both image lists non-empty and 4 notices, imageNum is 2 and
     * tvNum is min(4, 5-2) = 3. Rows 0 to 2 are filled, row 2 gets the last-card background, and
     * rows 3 and 4 are hidden.
     */
    private void layout(List<NoticeArticle> noticeArticles) {

        final int tvCount = getChildCount();

        // size() is called on both lists, so the provider must return non-null lists here.
        List<NoticeArticle> imageNotice = NoticeProvider.getImageCampaignArticles();
        List<NoticeArticle> imageNoticeTop = NoticeProvider.getImageCampaignTopArticles();

        int imageNum = calcImageNoticeNum(imageNotice.size(), imageNoticeTop.size());//画像タイプの数を考慮
        // If imageNum is larger than the number of rows, tvNum becomes negative and the loop hides
        // every row.
        int tvNum = calcTextNoticeNum(noticeArticles.size(), imageNum, tvCount);

        // Both branches set this to i, so it ends as tvNum - 1 when at least one row is filled,
        // and stays 0 otherwise.
        int lastTv = 0;
        for (int i = 0 ; i < tvCount ; i++) {

            TextView tv = (TextView)getChildAt(i);

            if (i >= tvNum) {
                tv.setVisibility(View.GONE);
            } else {

                // The closing background goes on the final filled row, or on the final child when
                // every row is filled.
                tv.setBackgroundResource((i == tvNum - 1 || i == tvCount - 1) ? R.drawable.toptab_home_sub_card_bk_last : R.drawable.toptab_home_sub_card_bk);
                tv.setVisibility(View.VISIBLE);

                // i < tvNum, and tvNum is at most the list size, so this index is always in range.
                final NoticeArticle noticeArticle = noticeArticles.get(i);
                layoutTextView(tv, noticeArticle);

                final String url = noticeArticle.url;
                if (TextUtils.isEmpty(url)) {
                    tv.setEnabled(false);
                    lastTv = i;
                } else {
                    tv.setEnabled(true);
                    // Each layout replaces the row's previous listener, and the new one keeps this
                    // row's article.
                    tv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String srdcode = null;
                            // Unlike the single-line view, type 4 also sends a signal; any other
                            // type sends none but still opens the URL.
                            switch (noticeArticle.type) {
                                case 1:
                                    srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_NORMAL;
                                    break;
                                case 2:
                                    srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_TROUBLE;
                                    break;
                                case 3:
                                    srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN;
                                    break;
                                case 4:
                                    srdcode = YJASrdService.TOPTAB_HOME_NOTICE_TYPE_CAMPAIGN_TOP;
                                    break;
                            }
                            if (srdcode != null) {
                                YJASrdService.sendRdsigHomeNotice(srdcode, noticeArticle.id);
                            }

                            YJATabBrowserActivity2.start((Activity)getContext(), url);
                        }
                    });

                    lastTv = i;
                }
            }
        }

        setVisibility(View.VISIBLE);
        // The row at lastTv is made visible again even if the loop hid it.
        getChildAt(lastTv).setVisibility(View.VISIBLE);//最後のひとつは必ず表示する

    }

    private void layoutTextView(TextView tv, NoticeArticle noticeArticle) {

        Resources res = getResources();

        tv.setText(noticeArticle.title);

        int textColorId;
        switch (noticeArticle.type) {
            case 2:
                textColorId = R.color.toptab_home_tecnotice_text_trouble;
                break;
            default:
                textColorId = R.color.toptab_home_tecnotice_text;
                break;
        }
        tv.setTextColor(res.getColor(textColorId));
    }

    /**
     * データ無し、読み込み中のレイアウト処理
     */
    private void layoutNoData() {
        setVisibility(View.GONE);
    }

    /**
     * Each list adds at most one reserved row, whatever its length: counts (0, 3) give 1, and
     * counts (2, 5) give 2.
     */
    private static int calcImageNoticeNum(int campaignImageCount, int campaignTopImageCount) {
        return (campaignImageCount < 1 ? 0 : 1) + (campaignTopImageCount < 1 ? 0 : 1);
    }

    /**
     * Any count of 1 or more gives 1; anything lower gives 0.
     */
    private static int calcImageNoticeNum(int count) {
        return count < 1 ? 0 : 1;
    }

    /**
     * Rows left after the reserved ones, capped by the number of notices: (6, 1, 4) gives min(6,
     * 3) = 3.
     */
    private static int calcTextNoticeNum(int count, int count2, int maxCount) {
        return Math.min(count, maxCount - count2);
    }
}
