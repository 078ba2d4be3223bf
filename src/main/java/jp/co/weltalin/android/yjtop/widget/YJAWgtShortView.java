/*
 * Builds the remote view for a short home-screen widget tile. The static factory picks a layout
 * from the color saved in preferences, and setData then fills it in for one widget and section.
 * setData either shows a prompt whose tap opens the module selection screen, or loads the next
 * stored article for the section, shows its text and thumbnail, and wires a tap to open topics or
 * content in YJTopWidgetActivity. When no text is available, it shows a progress view and asks
 * DataUpdaterService to fetch the section, or shows a network error when offline.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.common.YBitmapFactory;
import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAConstants;
import jp.co.weltalin.android.yjtop.YJTopWidgetActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper.ModuleItem;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;
import jp.co.weltalin.android.yjtop2.service.ImageTaskThread;
import jp.co.weltalin.android.yjtop2.utils.ImageCache;

public class YJAWgtShortView extends RemoteViews {
    /**
     * Maps each color name that can be stored as the widget color preference to its layout
     * resource; six colors are known.
     */
    private static final Map<String, Integer> LAYOUTS = new HashMap<String, Integer>();
    static {
        LAYOUTS.put("black", R.layout.yjatop_wgt_short_black);
        LAYOUTS.put("blue", R.layout.yjatop_wgt_short_blue);
        LAYOUTS.put("pink", R.layout.yjatop_wgt_short_pink);
        LAYOUTS.put("orange", R.layout.yjatop_wgt_short_orange);
        LAYOUTS.put("green", R.layout.yjatop_wgt_short_green);
        LAYOUTS.put("white", R.layout.yjatop_wgt_short_white);
    }

    public static final YJAWgtShortView newInstance(Context context) {
        final YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();
        // The preference must hold one of the six keys above; for any other value get returns
        // null, and unboxing that to int throws NullPointerException.
        final int layout = LAYOUTS.get(prefs.getWidgetColor());
        return new YJAWgtShortView(context, layout);
    }

    /**
     * Private, so every instance comes through newInstance with a layout matched to the saved
     * color.
     */
    private YJAWgtShortView(Context context, int layout) {
        super(context.getPackageName(), layout);
    }

    /**
     * Fills this view for one widget and section. updateType matters only when sectionId is -1:
     * with 2 it selects the prompt branch, and any other value sends -1 on to the article lookup.
     * contentId stays -1 unless an article is found or section 27 sets 1, and in the non-topics
     * branch -1 means no tap target is attached.
     */
    public void setData(int widgetId, Context context, int sectionId, int updateType) {
        int contentId = -1;
        String title = null;
        String content = null;
        String imageUrl = null;
        // Example: sectionId -1 with updateType 1 skips this block and looks up module data for
        // -1, while -201 or -202 land here whatever updateType is.
        if ((sectionId == -1 && updateType == 2) ||
                sectionId == -201 ||
                sectionId == -202) {
            this.setTextViewText(R.id.title, context.getString(R.string.wgt_module_please_select));
            this.setTextViewText(R.id.error, context.getString(R.string.wgt_please_tap));
            this.setViewVisibility(R.id.loading_layout, View.VISIBLE);
            this.setViewVisibility(R.id.loading, View.GONE);
            this.setViewVisibility(R.id.error, View.VISIBLE);
            // Removes any child views from image_layout, such as the progress view that the
            // loading branch adds.
            this.removeAllViews(R.id.image_layout);
            this.setViewVisibility(R.id.image, View.GONE);
            this.setViewVisibility(R.id.badge, View.GONE);
            this.setViewVisibility(R.id.mark, View.GONE);
            final Intent intentSetting = new Intent(context.getApplicationContext(), YJAWgtShortModuleSelectActivity.class);
            intentSetting.setAction(Intent.ACTION_VIEW);
            intentSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // With flags 0, PendingIntent.getActivity returns an existing matching PendingIntent
            // unchanged, and matching ignores extras. The null data, a type built from the widget
            // id, and widgetId as the request code keep each widget's intent separate, so each tap
            // carries its own EXTRA_APPWIDGET_ID.
            intentSetting.setData(null);
            intentSetting.setType(String.valueOf(widgetId));
            intentSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            final PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intentSetting, 0);
            this.setOnClickPendingIntent(R.id.layout, pendingIntent);
        } else {
            // Module metadata supplies the title; when getModuleData returns null, the title stays
            // null.
            final ModuleItem item = YJAModuleDataHelper.getModuleData(sectionId);
            if (item != null)
                title = item.title;

            switch (sectionId) {
            case 27:
                final YJAModArticle article = YJADataArticleStore.getMediafeedArticleNext(widgetId, sectionId);
                // With no stored article, section 27 shows a not-updated message, so the
                // empty-content fetch below is skipped, and a contentId other than -1 still lets a
                // tap target be attached.
                if (article == null) {
                    content = context.getString(R.string.wgt_not_updated);
                    contentId = 1; // -1以外
                } else {
                    content = article.title;
                    imageUrl = article.imageUrl;
                    contentId = article.id;
                }
                break;
            case 28:
                final YJAModArticle articleToday = YJADataArticleStore.getMediafeedArticleNext(widgetId, sectionId);
                if (articleToday != null) {
                    // Only the text before the first <br /> is shown; for example, the title "A<br
                    // />B" gives "A". A title made only of separators splits to an empty array,
                    // which leaves content null and takes the loading path.
                    final String[] todayStringArray = articleToday.title.split("<br />");
                    if (todayStringArray.length > 0)
                        content = todayStringArray[0];
                    imageUrl = articleToday.imageUrl;
                    contentId = articleToday.id;
                }
                break;
            default:
                // Every other section shows the article title unchanged; a missing article leaves
                // content null and contentId -1.
                final YJAModArticle tmpArticle = YJADataArticleStore.getMediafeedArticleNext(widgetId, sectionId);
                if (tmpArticle != null) {
                    content = tmpArticle.title;
                    imageUrl = tmpArticle.imageUrl;
                    contentId = tmpArticle.id;
                }
            }

            // Built on every call, but added only in the online, empty-content case.
            final RemoteViews progressView = new RemoteViews(context.getPackageName(), R.layout.yjatop_wgt_common_item_progress);

            this.setTextViewText(R.id.title, title);

            // Null or empty content takes the loading path: with a connection the progress layout
            // replaces the text, and without one the network error message is shown.
            if (content == null || "".equals(content)) {
                if (YHttpClient.isNetworkAvailable(context)) {
                    this.setViewVisibility(R.id.loading_layout, View.GONE);
                    this.addView(R.id.image_layout, progressView); // ローディングビューに差し替え
                    // No fetch is requested for section -1, which reaches here only when
                    // updateType is not 2.
                    if (sectionId != -1)
                        DataUpdaterService.performSectionId(sectionId); // 強制取得(Service)
                } else {
                    this.setTextViewText(R.id.loading, context.getString(R.string.wgt_error_network));
                    this.setTextViewText(R.id.error, context.getString(R.string.wgt_error_network));
                    this.setViewVisibility(R.id.loading_layout, View.VISIBLE);
                    this.setViewVisibility(R.id.loading, View.GONE);
                    this.setViewVisibility(R.id.error, View.VISIBLE);
                    this.removeAllViews(R.id.image_layout);
                }
            } else {
                // Article text goes into the error text view, the same view that the prompt and
                // offline states use for their messages.
                this.setTextViewText(R.id.error, content);
                this.setViewVisibility(R.id.loading_layout, View.VISIBLE);
                this.setViewVisibility(R.id.loading, View.GONE);
                this.setViewVisibility(R.id.error, View.VISIBLE);
                this.removeAllViews(R.id.image_layout);
            }
            if (imageUrl == null) {
                this.setViewVisibility(R.id.image, View.GONE);
                this.setViewVisibility(R.id.badge, View.GONE);
            } else {
                // The image request is queued at 56 by 56 with empty_thumb as its fallback, and
                // the cache is read right after. When the cache has no bitmap for the URL,
                // empty_thumb is decoded and shown instead.
                ImageTaskThread.enque(imageUrl, null, 56, 56, R.drawable.empty_thumb);
                Bitmap b = ImageCache.getCache(imageUrl);
                if (b == null)
                    b = YBitmapFactory.decodeResource(context.getResources(), R.drawable.empty_thumb);

                // The thumbnail is drawn into badge, and image stays hidden.
                this.setViewVisibility(R.id.image, View.GONE);
                this.setViewVisibility(R.id.badge, View.VISIBLE);
                this.setImageViewBitmap(R.id.badge, b);
            }

            // TOPICS
            if (Arrays.asList(YJAConstants.GROUP_SECTION_ARRAY_TOPICS_ALL).contains(sectionId)) {
                final YJASharedPreferencesHelper prefs = YJASharedPreferencesHelper.getInstance();
                final int position = prefs.getArticlePreviousId(widgetId, sectionId);

                final Intent intentTopics = new Intent(context.getApplicationContext(), YJTopWidgetActivity.class);
                intentTopics.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentTopics.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS");
                intentTopics.putExtra("EXTRA_DBID", contentId);
                intentTopics.putExtra("EXTRA_SECTIONID", sectionId);
                intentTopics.putExtra("EXTRA_POSITION", position);
                intentTopics.setData(YJAWgtUtils.getTopicsUri(sectionId, contentId, widgetId));

                // Request code 0 is shared by every widget here, and extras are ignored when
                // PendingIntents are matched. With flags 0, only the data Uri from getTopicsUri
                // can tell two taps apart, and a matching intent keeps the extras it was first
                // created with.
                final PendingIntent topicsPendingIntent = PendingIntent.getActivity(context, 0, intentTopics, 0);
                this.setOnClickPendingIntent(R.id.layout, topicsPendingIntent);
            } else {
                // 詳細画面のurlがない場合は詳細を開かない
                if (contentId != -1) {
                    final Intent intent = new Intent(context.getApplicationContext(),
                            YJTopWidgetActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_CONTENT");
                    intent.setData(YJAWgtUtils.getUri(sectionId, contentId));
                    intent.putExtra("EXTRA_TYPE", 4);

                    // Request code 0 and flags 0 again, so the Uri from getUri is what separates
                    // these intents, and a match keeps its first extras.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    this.setOnClickPendingIntent(R.id.layout, pendingIntent);
                }
                // mark is hidden in the prompt case and in this non-topics case; the topics branch
                // leaves its visibility as the layout sets it.
                this.setViewVisibility(R.id.mark, View.GONE);
            }
        }
    }
}
