/*
 * Builds the RemoteViews tree for one long widget. newInstance picks the base layout from the
 * saved widget color, and setData fills it for a widget id, section id and viewMode. setData ends
 * in one of three states: a configure prompt that opens module selection, a reload row (viewMode
 * 1), or the normal headline, thumbnail and tap targets. It reads articles from
 * YJADataArticleStore and module titles from YJAModuleDataHelper. It also reads and rewrites a
 * per-widget reload flag, so consecutive renders of one widget depend on each other.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJABroadcastReceiver;
import jp.co.weltalin.android.yjtop.YJTopWidgetActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;

public class YJAWgtLongView extends RemoteViews {

    private static final String TAG = YJAWgtLongView.class.getSimpleName();

    /**
     * Maps each color key stored in preferences (black, blue, pink, orange, green, white) to a
     * base layout resource id. setData switches on these same values to choose its inner layouts,
     * so an entry added here needs a matching case there.
     */
    private static final Map LAYOUTS = new HashMap<>();

    static {
        LAYOUTS.put("black", 2130903273);
        LAYOUTS.put("blue", 2130903274);
        LAYOUTS.put("pink", 2130903277);
        LAYOUTS.put("orange", 2130903276);
        LAYOUTS.put("green", 2130903275);
        LAYOUTS.put("white", 2130903278);
    }

    /**
     * Looks up the layout for the color saved in preferences. The value is unboxed, so the stored
     * color must be one of the six keys.
     */
    public static final YJAWgtLongView newInstance(Context context) {
        YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();
        String widgetColor = helper.getWidgetColor();

        int layoutResId = (Integer) LAYOUTS.get(widgetColor);

        return new YJAWgtLongView(context, layoutResId);
    }

    /**
     * Private, so every instance goes through newInstance and its color lookup.
     */
    private YJAWgtLongView(Context context, int layoutResId) {
        super(context.getPackageName(), layoutResId);
    }

    /**
     * viewMode 1 draws the reload row, and viewMode 2 with section -1 draws the configure prompt.
     * Any other combination draws the normal layout. The caller pushes the result with
     * AppWidgetManager.updateAppWidget.
     */
    public void setData(int appWidgetId, Context context, int sectionId, int viewMode) {
        String title = null;
        String articleTitle = null;
        String imageUrl = null;
        int articleId = -1;

        // Section -1 only shows the prompt in viewMode 2. In other modes it falls to the else
        // branch, where the store lookups use -1 and the service fetch is skipped. Sections -201
        // and -202 always show the prompt.
        if ((sectionId == -1
                && viewMode == 2)
                || sectionId == -201
                || sectionId == -202) {
            setTextViewText(R.id.wgt_long_title_text, context.getString(2131230872));
            setTextViewText(R.id.wgt_long_section_headline_text_1, context
                    .getString(2131230871));
            setViewVisibility(R.id.wgt_long_section_config_base_layout, View.VISIBLE);
            setViewVisibility(R.id.wgt_long_section_headline_text_2, View.GONE);
            setViewVisibility(R.id.wgt_long_section_headline_text_1, View.VISIBLE);
            removeAllViews(R.id.wgt_long_progress_holder);
            setViewVisibility(R.id.wgt_long_section_image, View.GONE);
            setViewVisibility(R.id.wgt_long_image_view_holder, View.GONE);
            setViewVisibility(R.id.wgt_long_text_reloading_parent, View.GONE);

            // タップでモジュール選択画面を開く
            Intent showContentIntent = new Intent(context.getApplicationContext(), YJAWgtLongModuleSelectActivity.class);
            showContentIntent.setAction(Intent.ACTION_VIEW);
            showContentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            showContentIntent.setData(null);

            // The MIME type holds the widget id so that intents for different widgets do not
            // compare equal. Together with the request code set to the id, this gives each widget
            // its own PendingIntent instead of one shared one.
            showContentIntent.setType(String.valueOf(appWidgetId));
            showContentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            PendingIntent showContentPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                    showContentIntent, 0);
            setOnClickPendingIntent(R.id.wgt_long_view, showContentPendingIntent);
        } else {
            YJASharedPreferencesHelper helper = YJASharedPreferencesHelper.getInstance();

            // Read before the flag is rewritten below, so this render sees the value the previous
            // render left.
            boolean isReloaded = helper.getWidgetReloadFlag(appWidgetId);

            // title stays null if the section has no module data.
            ModuleItem moduleItem = YJAModuleDataHelper.getModuleData(sectionId);

            if (moduleItem != null) {
                title = moduleItem.title;
            }

            switch (sectionId) {
                case 2:
                case 4:
                case 5:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    // The sections listed here get a news suffix on the module title, e.g. a title
                    // "X" becomes "X - ニュース". These sections always step to the next article, and
                    // the fields stay null or -1 when there is none.
                    title = new StringBuilder(title).append(" - ニュース").toString();
                    YJAModArticle article = YJADataArticleStore.getMediafeedArticleNext(appWidgetId, sectionId);

                    if (article != null) {
                        articleTitle = article.title;
                        imageUrl = article.imageUrl;
                        articleId = article.id;
                    }
                    break;
                case 27:
                    // After a reload render the flag is true, so the next render of section 27
                    // starts again from the top article. Otherwise it steps to the next article
                    // for this widget.
                    if (isReloaded) {
                        article = YJADataArticleStore.getMediafeedArticleTop(sectionId);
                    } else {
                        article = YJADataArticleStore.getMediafeedArticleNext(appWidgetId, sectionId);
                    }
                    if (article == null) {
                        // With no article, a fixed string is shown and articleId is set to 1
                        // rather than -1, so in normal mode the article tap target is still
                        // attached.
                        articleTitle = context.getString(2131231050);
                        articleId = 1;
                    } else {
                        articleTitle = article.title;
                        imageUrl = article.imageUrl;
                        articleId = article.id;
                    }

                    break;
                case 28:
                    article = YJADataArticleStore.getMediafeedArticleNext(appWidgetId, sectionId);
                    if (article != null) {
                        // Keeps only the text before the first "<br />", e.g. "A<br />B" shows
                        // "A".
                        String[] splitStr = article.title.split("<br />");
                        String headString = null;
                        if (splitStr.length > 0) {
                            headString = splitStr[0];
                        }
                        articleTitle = headString;
                        imageUrl = article.imageUrl;
                        articleId = article.id;
                    } else {
                        articleTitle = null;
                        articleId = -1;
                        imageUrl = null;
                    }
                    break;
                default:
                    article = YJADataArticleStore.getMediafeedArticleNext(appWidgetId, sectionId);

                    if (article != null) {
                        articleTitle = article.title;
                        imageUrl = article.imageUrl;
                        articleId = article.id;
                    } else {
                        articleTitle = null;
                        articleId = -1;
                        imageUrl = null;
                    }
                    break;
            }

            // Example: a reload render (viewMode 1) sets the flag to true. The following normal
            // render reads true at the top, fetches the top article for section 27, and then
            // resets the flag to false here.
            if (viewMode == 1) {
                helper.setWidgetReloadFlag(appWidgetId, true);
            } else {
                helper.setWidgetReloadFlag(appWidgetId, false);
            }

            RemoteViews progressLayout = new RemoteViews(context.getPackageName(),
                    2130903272);

            // 各カラーにより読み込むレイアウトファイルをきりかえ
            int normalWidgetLayout = 2130903286;
            int reloadWidgetLayout = 2130903292;
            // Each base layout id from LAYOUTS selects a matching pair of inner layouts, one for
            // the normal row and one for the reload row. The default keeps the initial pair, which
            // equals the white case.
            int currentColorVariable = (Integer) LAYOUTS.get(helper.getWidgetColor());

            switch (currentColorVariable) {
                case 2130903273:
                    normalWidgetLayout = 2130903281;
                    reloadWidgetLayout = 2130903287;
                    break;
                case 2130903278:
                    normalWidgetLayout = 2130903286;
                    reloadWidgetLayout = 2130903292;
                    break;
                case 2130903274:
                    normalWidgetLayout = 2130903282;
                    reloadWidgetLayout = 2130903288;
                    break;
                case 2130903275:
                    normalWidgetLayout = 2130903283;
                    reloadWidgetLayout = 2130903289;
                    break;
                case 2130903276:
                    normalWidgetLayout = 2130903284;
                    reloadWidgetLayout = 2130903290;
                    break;
                case 2130903277:
                    normalWidgetLayout = 2130903285;
                    reloadWidgetLayout = 2130903291;
                    break;
                default:
                    break;
            }

            RemoteViews normalLayout = new RemoteViews(context.getPackageName(), normalWidgetLayout);
            RemoteViews reloadLayout = new RemoteViews(context.getPackageName(), reloadWidgetLayout);

            setTextViewText(R.id.wgt_long_title_text, title);
            // The container is cleared before one of the two inner layouts is added, so repeated
            // renders do not stack layouts.
            removeAllViews(R.id.wgt_long_text_reloading_parent);

            // In reload mode only the title and the reload row are set. The headline, image and
            // article tap target are left as the base layout defines them.
            if (viewMode == 1) { // 再読み込みモード
                addView(R.id.wgt_long_text_reloading_parent, reloadLayout);

                switch (sectionId) {
                    // 再読み込み対応可のモジュール
                    case 27:
                        setViewVisibility(R.id.wgt_long_text_reloading_parent, View.VISIBLE);
                        // ------------------------------------------------------
                        // 再読み込みボタンをタップすれば再読み込み開始
                        // ------------------------------------------------------
                        // 再びセクションIDで再読み込みのIntent発行
                        Intent reloadIntent = new Intent(context.getApplicationContext(), YJABroadcastReceiver.class);
                        // This button broadcasts an update action to YJABroadcastReceiver, whereas
                        // the normal-mode button below sends the reload action to
                        // YJAWgtLongReceiver.
                        reloadIntent.setAction("jp.co.weltalin.android.yjtop.ACTION_WGT_UPDATE");

                        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                        // Request code 0 is shared by all widgets, so the per-widget data URI is
                        // what keeps these PendingIntents apart. FLAG_UPDATE_CURRENT replaces the
                        // extras of a matching PendingIntent.
                        reloadIntent.setData(YJAWgtUtils.getReloadUri(sectionId, articleId, appWidgetId));

                        PendingIntent actionPendingIntentReloading = PendingIntent.getBroadcast(context, 0, reloadIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        setOnClickPendingIntent(R.id.wgt_long_text_reloading_parent, actionPendingIntentReloading);
                        break;
                    default:
                        setViewVisibility(R.id.wgt_long_text_reloading_parent, View.GONE);
                        break;
                }

            } else {
                addView(R.id.wgt_long_text_reloading_parent, normalLayout);
                // 記事

                if (articleTitle == null || "".equals(articleTitle)) { // 記事無し
                    // When there is no article and the network is up, the widget shows a progress
                    // view and requests the section's data. When the network is down, it shows an
                    // unavailable message in the single-line headline.
                    if (YHttpClient.isNetworkAvailable(context)) {
                        // 読み込み中
                        setViewVisibility(R.id.wgt_long_section_config_base_layout, View.GONE);
                        RemoteViews progressView = progressLayout;
                        addView(R.id.wgt_long_progress_holder, progressView);
                        if (sectionId != -1) {
                            // Section -1 has nothing to fetch, so only the progress view is shown.
                            DataUpdaterService.performSectionId(sectionId);
                        }

                    } else {
                        // 通信不可
                        setTextViewText(R.id.wgt_long_section_headline_text_1,
                                context.getString(2131230870));
                        setTextViewText(R.id.wgt_long_section_headline_text_2,
                                context.getString(2131230870));
                        setViewVisibility(R.id.wgt_long_section_config_base_layout, View.VISIBLE);
                        setViewVisibility(R.id.wgt_long_section_headline_text_1, View.VISIBLE);
                        setViewVisibility(R.id.wgt_long_section_headline_text_2, View.GONE);
                        removeAllViews(R.id.wgt_long_progress_holder);
                    }

                } else { // 記事あり
                    // Titles of 30 characters or fewer use headline view 1, and longer ones use
                    // view 2. For example, a 31-character title is shown in view 2 with view 1
                    // hidden.
                    if (articleTitle.length() <= 30) {
                        setTextViewText(R.id.wgt_long_section_headline_text_1, articleTitle);
                        setViewVisibility(R.id.wgt_long_section_headline_text_1, View.VISIBLE);
                        setViewVisibility(R.id.wgt_long_section_headline_text_2, View.GONE);
                    } else {
                        setTextViewText(R.id.wgt_long_section_headline_text_2, articleTitle);
                        setViewVisibility(R.id.wgt_long_section_headline_text_1, View.GONE);
                        setViewVisibility(R.id.wgt_long_section_headline_text_2, View.VISIBLE);
                    }

                    setViewVisibility(R.id.wgt_long_section_config_base_layout, View.VISIBLE);
                    removeAllViews(R.id.wgt_long_progress_holder);
                }

                if (imageUrl == null) {
                    setViewVisibility(R.id.wgt_long_section_image, View.GONE);
                    setViewVisibility(R.id.wgt_long_image_view_holder, View.GONE);
                } else {
                    // Queues a 56 by 56 load of the image. If ImageCache has no bitmap for the URL
                    // yet, the drawable resource also passed to enque is decoded and shown
                    // instead.
                    ImageTaskThread.enque(imageUrl, null,
                            56, 56, 2130837708);
                    Bitmap bitmap = ImageCache.getCache(imageUrl);
                    if (bitmap == null) {
                        bitmap = YBitmapFactory.decodeResource(context.getResources(), 2130837708);
                    }
                    setViewVisibility(R.id.wgt_long_section_image, View.GONE);
                    setViewVisibility(R.id.wgt_long_image_view_holder, View.VISIBLE);
                    setImageViewBitmap(R.id.wgt_long_image_view_holder, bitmap);
                }

                // Attached only when an article id exists. The URI built from the section and
                // article ids tells YJTopWidgetActivity what to show.
                if (articleId != -1) {
                    // ------------------------------------------------------
                    // 記事をタップすれば記事へ
                    // ------------------------------------------------------
                    // コンテンツ表示のIntent発行
                    Intent showContentIntent = new Intent(context.getApplicationContext(), YJTopWidgetActivity.class);
                    showContentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showContentIntent.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_CONTENT");

                    showContentIntent.setData(YJAWgtUtils.getUri(sectionId, articleId));
                    showContentIntent.putExtra("EXTRA_TYPE", 2);

                    PendingIntent showContentPendingIntent = PendingIntent.getActivity(context, 0, showContentIntent, 0);
                    setOnClickPendingIntent(R.id.wgt_long_view, showContentPendingIntent);
                }

                switch (sectionId) {
                    // --------------------------------------------------------------
                    // 再読み込み対応可のモジュール
                    // --------------------------------------------------------------

                    case 27:
                        setViewVisibility(R.id.wgt_long_text_reloading_parent, View.VISIBLE);
                        // ------------------------------------------------------
                        // 再読み込みボタンをタップすれば再読み込み開始
                        // ------------------------------------------------------
                        // 再びセクションIDで再読み込みのIntent発行
                        Intent reloadIntent = new Intent(context.getApplicationContext(),
                                YJAWgtLongReceiver.class);
                        // Tapping reload sends ACTION_WGT_RELOAD back to
                        // YJAWgtLongReceiver.onReceive, which hands the id to the service and to
                        // YJAWgtManager.
                        reloadIntent.setAction("jp.co.weltalin.android.yjtop.ACTION_WGT_RELOAD");

                        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                        reloadIntent.setData(YJAWgtUtils.getReloadUri(sectionId, articleId, appWidgetId));

                        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, reloadIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        setOnClickPendingIntent(R.id.wgt_long_text_reloading_parent, actionPendingIntent);
                        break;
                    default:
                        // Sections other than 27 have no reload button, so the row is hidden.
                        setViewVisibility(R.id.wgt_long_text_reloading_parent, View.GONE);
                        break;

                }
            }
        }
    }

}
