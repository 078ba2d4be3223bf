package jp.co.weltalin.android.yjtop.widget;

import android.net.Uri;

/**
 * スタンダートタイプの更新に使うUtilクラス
 * 
 */
public class YJAWgtUtils {

    private static final String PREFIX_URI = "widget://jp.co.weltalin.android.yjtop/content";

	public static Uri getUri(int sectionId, int articleIndex) {

		return Uri.parse(PREFIX_URI+"/"+sectionId+"/"+articleIndex);
	}
	
	public static Uri getTopicsUri(int sectionId, int articleIndex, int appWidgetId) {
        
        // Used as Intent data so PendingIntents differ per section, article and widget.
        return Uri.parse(PREFIX_URI+"/"+sectionId+"/"+articleIndex+"/"+appWidgetId);
    }

	public static Uri getReloadUri(int sectionId, int articleIndex, int appWidgetId){
	    
	    // Produces the same path format as getTopicsUri.
	    return Uri.parse(PREFIX_URI+"/"+sectionId+"/"+articleIndex+"/"+appWidgetId);
	}
}
