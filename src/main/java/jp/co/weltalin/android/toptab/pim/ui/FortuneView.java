/*
 * Shows a fortune tile with an icon, a type title and a score, or a not-set placeholder, and
 * routes taps either to the fortune settings screen or to a fortune page. update reads the fortune
 * type preference and the cached article from FortuneProvider, picks the placeholder or the
 * article layout, and installs a matching click listener each time it runs. It runs from onResume
 * and, after bindStoreChange registers the listener under store code -103, whenever that store
 * reports a change. Start and failure events are ignored, so the tile keeps its last content.
 * onWindowWidthChanged does nothing here.
 */
package jp.co.weltalin.android.toptab.pim.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.weltalin.android.toptab.common.ui.ToptabModule;
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.ForegroundStoreChangeListener;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJAFortuneHelper;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.FortuneArticle;
import jp.co.weltalin.android.yjtop2.provider.FortuneProvider;
import jp.co.weltalin.android.yjtop2.settings.ui.SettingFortuneActivity;

public class FortuneView extends RelativeLayout implements ToptabModule {
    static final String TAG = FortuneView.class.getSimpleName();

    // fortuneAc (1〜12) ごとのアイコン
    private static final int[] FORTUNE_IMAGES = {
            // 0: 未設定
            -1,
            2130837935,
            2130837944,
            2130837938,
            2130837936,
            2130837939,
            2130837945,
            2130837940,
            2130837943,
            2130837942,
            2130837937,
            2130837934,
            2130837941,
    };

    private ForegroundStoreChangeListener mStoreChangeListener;

    private TextView mScoreView;
    private TextView mTypeView;
    private ImageView mImageView;
    private TextView mScoreUnitView;
    private View mNoSetView;

    public FortuneView(Context context) {
        super(context);
        initialize(context);
    }

    public FortuneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FortuneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated into this view, so the tile itself receives the click listeners set in update.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(2130903137, this);

        mScoreView = (TextView) rootView.findViewById(R.id.fortune_score);
        mTypeView = (TextView) rootView.findViewById(R.id.fortune_type);
        mImageView = (ImageView) rootView.findViewById(R.id.fortune_icon);
        mScoreUnitView = (TextView) rootView.findViewById(R.id.fortune_score_unit);
        mNoSetView = rootView.findViewById(R.id.fortune_no_set_text);

        // The context is cast to Activity, so the view must be created inside an Activity.
        mStoreChangeListener = new ForegroundStoreChangeListener((Activity) context) {
            @Override
            protected void handleStoreStartUpdate(int storeCode) {
            }

            @Override
            protected void handleStoreFailed(int storeCode, ErrorModel errorModel) {
            }

            @Override
            protected void handleStoreChange(int storeCode) {
                update(false);
            }
        };
    }

    /**
     * Placeholder layout: a fixed icon and label, with score and unit hidden and the not-set text
     * shown.
     */
    private void layoutNoArticle() {
        mImageView.setImageResource(2130837893);

        mTypeView.setText(2131230936);

        mScoreView.setVisibility(View.GONE);
        mScoreUnitView.setVisibility(View.GONE);
        mNoSetView.setVisibility(View.VISIBLE);
    }

    private void layout(FortuneArticle article) {
        String type = YJAFortuneHelper.getTitle(article.fortuneAc);
        mTypeView.setText(type);

        // Codes outside 1 to 12 leave the previous icon in place while the title and score still
        // update.
        if (article.fortuneAc > 0 && article.fortuneAc <= 12) {
            mImageView.setImageResource(FORTUNE_IMAGES[article.fortuneAc]);
        }

        // A point below 1 shows a horizontal bar instead of a number: 0, which update sets for a
        // stale article, shows the bar, while 75 shows "75".
        String score = (article.fortunePoint < 1) ? "\u2015" : String.valueOf(article.fortunePoint);
        mScoreView.setText(score);
        // setTextSize(float) takes scaled pixels, so the score is drawn at 30sp.
        mScoreView.setTextSize(30);

        mScoreView.setVisibility(View.VISIBLE);
        mScoreUnitView.setVisibility(View.VISIBLE);
        mNoSetView.setVisibility(View.GONE);
    }

    final void update(boolean deviceRotate) {
        int fortuneAc = YJASharedPreferencesHelper.getInstance().getFortuneAc();
        FortuneArticle article = FortuneProvider.getFortuneArticle();
        // With no fortune type chosen or no cached article, the placeholder is shown and a tap
        // opens settings so the user can pick a type.
        if (fortuneAc == 0 || article == null) {
            layoutNoArticle();
            // A fresh listener replaces the previous one on each update, so the tap target always
            // matches the layout just applied.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YJASrdService.sendRdsigHomeFortune(false);
                    SettingFortuneActivity.startActivityFromHome((Activity) getContext());
                }
            });
        } else {
            // Locale.US keeps the date digits and format fixed whatever the device locale, so the
            // string comparison with fortuneDay is reliable.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = fmt.format(new Date());
            // An article from another day keeps its type but loses its score and link, for example
            // fortuneDay differing from today sets the point to 0 (shown as a bar) and the URL to
            // null.
            if (!today.equals(article.fortuneDay)) {
                article.fortunePoint = 0;
                article.fortuneUrl = null;
            }
            layout(article);

            // Copied into a final local for the listener; a null or empty URL, including one
            // cleared above, falls back to the default fortune page.
            final String fortuneUrl = TextUtils.isEmpty(article.fortuneUrl) ? ("http://fortune.example/") : article.fortuneUrl;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "FortuneUrl:" + fortuneUrl);
                    YJASrdService.sendRdsigHomeFortune(true);
                    YJATabBrowserActivity2.start((Activity) getContext(), fortuneUrl);
                }
            });
        }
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
        DataStoreReceiver.addListener(-103, mStoreChangeListener);
    }

    @Override
    public void unbindStoreChange() {
        DataStoreReceiver.removeListener(-103, mStoreChangeListener);
    }

    @Override
    public void onWindowWidthChanged(int w) {
    }
}
