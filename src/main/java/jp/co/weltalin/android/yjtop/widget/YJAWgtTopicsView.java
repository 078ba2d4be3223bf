/*
 * Builds the RemoteViews for the standard-type topics widget, using the layout picked by the saved
 * widget color. Instances come from newInstance, and setData fills them with one of four screens:
 * a prompt to choose a module, one article with arrows and a position indicator, a progress
 * spinner while a section fetch is requested, or a network-error message. For the article screen,
 * setEvent wires the title to open the article and the arrows to broadcast prev/next requests, and
 * setIndicator colors the dot for the saved position.
 */
package jp.co.weltalin.android.yjtop.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.common.YHttpClient;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJTopWidgetActivity;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * スタンダードタイプウィジェットのRemoteViews
 *
 */
public class YJAWgtTopicsView extends RemoteViews {

    private static final String TAG = YJAWgtTopicsView.class.getSimpleName();
    
    private static final float TOPICS_MAIN_TEXTSIZE = 15.0f;  //初期表示時のタイトル文字サイズ
    private static final float TOPICS_ERROR_TEXTSIZE = 12.0f; //初期表示時の注意書きの文字サイズ
    
    private static final String PREFIX_WIDGET_INDICATOR = "img_wgt_topics_indicator"; //表示記事順位のインジケーターID
    private static final String DEFTYPE_ID = "id"; 
    
    /**
     * Shared preference helper used by setData; newInstance and setIndicator fetch their own local
     * copy instead.
     */
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    
    /**
     * Raw map from color name to layout resource id, used both to build the view and to count
     * indicator dots in setIndicator, so the two always use the same layout.
     */
    private static final Map LAYOUTS = new HashMap();
    
    static{
        LAYOUTS.put("black",R.layout.yjaapp_wgt_topics_black);
        LAYOUTS.put("blue",R.layout.yjaapp_wgt_topics_blue);
        LAYOUTS.put("green",R.layout.yjaapp_wgt_topics_green);
        LAYOUTS.put("orange",R.layout.yjaapp_wgt_topics_orange);
        LAYOUTS.put("pink",R.layout.yjaapp_wgt_topics_pink);
        LAYOUTS.put("white",R.layout.yjaapp_wgt_topics_white);
    }
    
    public static final YJAWgtTopicsView newInstance(Context context) {
        YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
        // A color outside the six keys gives null here, and unboxing it throws
        // NullPointerException.
        int layout = (Integer) LAYOUTS.get(sPref.getWidgetColor());
        return new YJAWgtTopicsView(context, layout);
    }
    
    
    private YJAWgtTopicsView(Context context ,int layout){
        super(context.getPackageName(),layout);
    }
    
    /**
     * sectionIdをもとに表示データをセット
     * 
     * @param context コンテキスト
     * @param sectionId セクションID
     * @param appWidgetId ウィジェットID
     * @param count 記事の取得方向（1：次の記事、それ以外：前の記事）
     */
    public void setData(Context context, int sectionId, int appWidgetId, int count) {
    	// Only sectionId -1 together with count 2 shows the module prompt; sectionId -1 with any
    	// other count falls through to the article lookup, which, if it finds nothing, never
    	// requests a fetch.
    	if (sectionId==-1 && count==2) {
            //最小限の情報をセット
            setViewVisibility(R.id.wgt_topics_error_text, View.VISIBLE);
            
            //お知らせ文を表示
            setTextViewText(R.id.wgt_topics_title, context.getString(R.string.yjaapp_wgt_topics_title_note));
            setTextViewText(R.id.wgt_topics_error_text, context.getString(R.string.yjaapp_wgt_topics_error_event1));
            setFloat(R.id.wgt_topics_error_text, "setTextSize", TOPICS_ERROR_TEXTSIZE);
            
            //他ビューの非表示化
            setViewVisibility(R.id.wgt_topics_next_arrow, View.GONE);
            setViewVisibility(R.id.wgt_topics_prev_arrow, View.GONE);
            setViewVisibility(R.id.wgt_topics_indicator_root, View.GONE);
            // Clears any spinner left in the splash area so only the prompt text shows.
            removeAllViews(R.id.wgt_topics_webview_root);
            
            //モジュール選択イベントの実行と設定
            Intent intent = new Intent(context.getApplicationContext(), YJAWgtTopicsModuleSelectActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            //FLAG_ACTIVITY_NEW_TASK : アクティビティは新しいタスクの最初として開始
            //FLAG_ACTIVITY_MULTIPLE_TASK : NEW_TASKと併用し、常に新しいタスクとして開始
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // A null data URI with the widget id as MIME type makes each widget's Intent differ
            // under Intent.filterEquals; with flags 0, matching Intents would otherwise share one
            // PendingIntent and its first extras.
            intent.setData(null);
            intent.setType(String.valueOf(appWidgetId));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            
            // The request code is the widget id as well, keeping one prompt PendingIntent per
            // widget.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
            this.setOnClickPendingIntent(R.id.wgt_topics_title_result, pendingIntent);
    	} else {
            //モジュール名をタイトルにセット
            YJAModuleDataHelper.ModuleItem module = YJAModuleDataHelper.getModuleData(sectionId);
           
            String moduleTitle = null;
            if(module !=null){
                // Section 1 keeps the module title as is; any other section gets " - ニュース"
                // appended, so title "A" for section 3 shows "A - ニュース". An unknown section leaves
                // the title null.
                moduleTitle = (module.sectionId == 1 ? module.title :  module.title+ " - ニュース");
            }
            setTextViewText(R.id.wgt_topics_title, moduleTitle);
            

            YJADataArticleStore.YJAModArticle data = null;
            
            //appWidgetId毎にDBからデータを取ってくる
            if (count==1) {
                // count 1 moves forward; every other value, 2 included, moves back.
                data = YJADataArticleStore.getMediafeedArticleNext(appWidgetId, sectionId);
            } else {
                data = YJADataArticleStore.getMediafeedArticlePrev(appWidgetId, sectionId);
            }
            
            if ((data != null)) {
                String title = data.title;
                int id = data.id;
                String url = data.url;
                
                this.setViewVisibility(R.id.wgt_topics_next_arrow, View.VISIBLE);
                this.setViewVisibility(R.id.wgt_topics_prev_arrow, View.VISIBLE);
                
                //テキスト領域の表示
                this.setViewVisibility(R.id.wgt_topics_error_text, View.VISIBLE);
                
                //タイトルテキスト
                this.setTextViewText(R.id.wgt_topics_error_text, title);
                //タイトル用の文字サイズに変更する
                this.setFloat(R.id.wgt_topics_error_text, "setTextSize", this.TOPICS_MAIN_TEXTSIZE);

                //インジケーターの表示
                this.setViewVisibility(R.id.wgt_topics_indicator_root, View.VISIBLE);
                //SplashViewの非表示化
                this.removeAllViews(R.id.wgt_topics_webview_root);
                
                //アクティブな記事インデックスを取得
                int position = sPref.getArticlePreviousId(appWidgetId, sectionId);
                //インジケーター表示
                if (position != -1) {
                    // A saved position of -1 means none is stored, and the dots are left
                    // untouched.
                    setIndicator(context, position);
                }
                // Tap handlers are attached only when the article row carries an id other than -1.
                if (id != -1) {
                    //各イベント設定
                    setEvent(context, id, sectionId, appWidgetId, position, title, url);
                }
            } else {
                //sectionIdのデータが取れない。
                
                if(YHttpClient.isNetworkAvailable(context)){
                //ネットワークに接続してる時
                    
                    //前後ボタンとインジケーターの非表示化
                    this.setViewVisibility(R.id.wgt_topics_next_arrow, View.GONE);
                    this.setViewVisibility(R.id.wgt_topics_prev_arrow, View.GONE);
                    this.setViewVisibility(R.id.wgt_topics_indicator_root, View.GONE);
                    
                    /*
                     * 情報取得中の表示
                     */
                    //SplashViewの表示
                    RemoteViews indicator = new RemoteViews(context.getPackageName(),R.layout.yjaapp_wgt_data_progress);
                    // Removing before adding keeps exactly one spinner child, even when this
                    // branch runs again.
                    this.removeAllViews(R.id.wgt_topics_webview_root);
                    this.addView(R.id.wgt_topics_webview_root,indicator);
                    
                    //エラーテキストの非表示化
                    this.setViewVisibility(R.id.wgt_topics_error_text, View.GONE);
                    
                    //セクションIDが有効な場合
                    if(sectionId != -1) {
                        //情報取得サービスを起動
                        DataUpdaterService.performSectionId(sectionId);                      
                    }
                    
                }else{
                //ネットワークの接続されてない場合
                /*
                 * 表示：「ネットワークに接続できません」
                 * 前後ボタン：不可視
                 * INDICATOR：rootを不可視
                 * SplashView：不可視
                 */
                    //エラーテキストの表示
                    this.setViewVisibility(R.id.wgt_topics_error_text, View.VISIBLE);
                    //お知らせ文を表示
                    this.setTextViewText(R.id.wgt_topics_error_text, context.getString(R.string.yjaapp_wgt_topics_error_network));
                    // The network message uses the larger title size, not the 12sp note size.
                    this.setFloat(R.id.wgt_topics_error_text, "setTextSize", this.TOPICS_MAIN_TEXTSIZE);
                    
                    //前後ボタンの非表示化
                    this.setViewVisibility(R.id.wgt_topics_next_arrow, View.GONE);
                    this.setViewVisibility(R.id.wgt_topics_prev_arrow, View.GONE);
                    
                    //Indicatorの非表示化
                    this.setViewVisibility(R.id.wgt_topics_indicator_root, View.GONE);
                    
                    //SplashViewの非表示化
                    this.removeAllViews(R.id.wgt_topics_webview_root);
                }
            }//data
        }
    }

    /**
     * イベントの設定
     * 
     * @param context
     * @param id TOPICS記事ID
     * @param sectionId セクションID
     * @param widgetId ウィジェットID
     * @param articleIndex 配信順
     * @param title 記事名
     * @param url 記事URL
     */
    private void setEvent(Context context, int id, int sectionId,
            int widgetId, int articleIndex, String title, String url) {
        //タイトル押下のイベントの実行と設定
        Intent intent = new Intent(context.getApplicationContext(), YJTopWidgetActivity.class);
        // CLEAR_TOP with NEW_TASK reuses an existing article activity instance, because a widget
        // has no task to start from.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS");
        intent.putExtra("EXTRA_DBID", id);
        intent.putExtra("EXTRA_SECTIONID", sectionId);
        intent.putExtra("EXTRA_POSITION", articleIndex);
        
        // The URI holds section, article id and widget id, so each article gets its own
        // PendingIntent under filterEquals instead of reusing an older one's extras.
        intent.setData(YJAWgtUtils.getTopicsUri(sectionId, id, widgetId));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, 0);
        this.setOnClickPendingIntent(R.id.wgt_topics_title_result, pendingIntent);
        
        //前のボタン
        Intent prev = new Intent(context.getApplicationContext(), YJAWgtTopicsReceiver.class);
        prev.setAction("jp.co.weltalin.android.yjtop.ACTION_WGT_PREV_CONTENT");
        prev.putExtra("appWidgetId", widgetId);
        prev.setData(YJAWgtUtils.getTopicsUri(sectionId, id, widgetId));
        // All three PendingIntents share the widget id as request code; they stay distinct because
        // their actions and target components differ.
        this.setOnClickPendingIntent(R.id.wgt_topics_prev_arrow, PendingIntent.getBroadcast(context,widgetId, prev, 0));
        
        //次のボタン
        Intent next = new Intent(context.getApplicationContext(), YJAWgtTopicsReceiver.class);
        next.setAction("jp.co.weltalin.android.yjtop.ACTION_WGT_NEXT_CONTENT");
        next.putExtra("appWidgetId", widgetId);
        next.setData(YJAWgtUtils.getTopicsUri(sectionId, id, widgetId));
        this.setOnClickPendingIntent(R.id.wgt_topics_next_arrow, PendingIntent.getBroadcast(context,widgetId, next, 0));
    }
    
    /**
     * インジケーターセット
     *
     * @params context
     * @params position 表示順位。indicatorを着色する。
     */
    private void setIndicator(Context context, int position){
        
        YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
        int selectedIndicator = R.drawable.yjaapp_wgt_topics_indicator_select;
        int unselectedIndicator = R.drawable.yjaapp_wgt_topics_indicator_unselect;
        
        // For the white theme the drawables swap: the "unselect" image marks the current dot and
        // an alternate "select" image marks the rest.
        if("white".equals(sPref.getWidgetColor())){
            selectedIndicator = R.drawable.yjaapp_wgt_topics_indicator_unselect;
            unselectedIndicator = R.drawable.img_wgt_topics_normal_indicator_select_alt;
        }

        //インジケーターの数
        int layoutId = ((Integer) LAYOUTS.get(sPref.getWidgetColor())).intValue();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated only to count the children of the indicator root, so the dot
        // count follows the layout XML.
        View view = inflater.inflate(layoutId, null);
        LinearLayout indicatorRoot = (LinearLayout) view.findViewById(R.id.wgt_topics_indicator_root);
        int indicatorSize = indicatorRoot.getChildCount();
        
        //リソースIDの取得
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        for(int i = 0; i < indicatorSize; i++){
            // Dot ids are looked up by name as img_wgt_topics_indicator0, 1, and so on;
            // getIdentifier returns 0 for a missing name.
            int resId = resource.getIdentifier(PREFIX_WIDGET_INDICATOR+String.valueOf(i), DEFTYPE_ID, packageName); 
                                            //インジケーター各要素のIDを名前から取得する
            if(i == position){
                // With five dots and position 2, dot 2 gets the selected image and 0, 1, 3, 4 the
                // unselected one; a position past the last dot leaves all unselected.
                this.setImageViewResource(resId, selectedIndicator);
            }else{
                this.setImageViewResource(resId, unselectedIndicator);
            }
        }
    }
}
