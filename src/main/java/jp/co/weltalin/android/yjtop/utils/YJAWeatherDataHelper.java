/*
 * Caches three static maps (region tree, area tree, code-to-JIS table) that each lookup method
 * builds on demand and that clean drops. Also offers stateless helpers that rewrite a weather icon
 * URL, shift a coordinate pair by a fixed linear formula, and format a coordinate as dotted
 * degree, minute and second text.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 天気情報データのヘルパークラス
 * 
 */
public class YJAWeatherDataHelper {
    // デバッグ用タグ
    private static final String TAG = YJAWeatherDataHelper.class.getSimpleName();

    /**
     * 地域マップ(2階層)構築
     * 
     * @param context
     */
    private static void buildRoot(Context context) {

        if ( mRoot != null ) {
            return;
        }
    }

    /**
     * 都道府県コード(都道府県名) 取得
     * 
     * @param context
     * @return
     */
    public static Set getRootList(Context context) {
        buildRoot(context);
        // Returns the cached map's own key set, so a later clean empties it too.
        return mRoot.keySet();
    }

    /**
     * 都道府県に属する地名(地名コード) 一覧を取得
     *
     * @param context
     * @return
     */
    public static List get1stList(Context context, String key) {
        buildRoot(context);
        return (List) mRoot.get(key);
    }

    /**
     * 地域マップ(3階層)構築
     * 
     * @param context
     */
    private static void buildArea(Context context) {

        if ( mArea != null ) {
            return;
        }
    }

    /**
     * 都道府県に属する地名(地名コード) 一覧を取得
     * 
     * @param context
     * @return
     */
    public static List get2ndList(Context context, String key) {
        buildArea(context);
        return (List) mArea.get(key);
    }

    /**
     * JISコードテーブル構築
     * 
     * @param context
     */
    private static void buildJis(Context context) {

        if ( mJis != null ) {
            return;
        }
    }

    /**
     * 地点コードからJISコードに変換
     * 
     * @param context
     * @param key 地点コード
     * @return JISコード、ただし無効の場合は null
     */
    public static String getJisCode(Context context, String key) {
        buildJis(context);
        return (String) mJis.get(key);
    }

    /**
     * マップのクリーンアップ
     */
    public static void clean() {
        if ( mRoot != null ) { mRoot.clear(); mRoot = null; }
        if ( mArea != null ) { mArea.clear(); mArea = null; }
        if ( mJis  != null ) { mJis.clear();  mJis  = null; }
    }
    
    public static String modifyIconUrl(String url) {
        // Takes the fifth path segment, so a URL with fewer than five segments throws. The next
        // line drops its last four characters, such as a file extension, before a .png name is
        // built on a fixed host.
        String code = Uri.parse(url).getPathSegments().get(4);
        code = code.substring(0, code.length() - 4);
        return ("http://i.yimg.jp/images/mobile/yjapptab/and/weather/" + code + ".png");
    }

    /**
     * For x = 35 and y = 139 this gives about 34.99671, and wgs2tkyLon gives about 139.00311 for
     * the same pair.
     */
    public static double wgs2tkyLat(double x, double y) {
        return (0.00010696 * x + x - 1.7467e-05 * y - 0.004602);
    }

    public static double wgs2tkyLon(double x, double y) {
        return (4.6047e-05 * x + y + 8.3049e-05 * y - 0.010041);
    }
    
    /**
     * Coordinateを秒単位(XXX.XX)に変換
     * 
     * @param coord
     * @return
     */
    public static String coordinateToSecond(double coord) {
        // The kept suffix counts the dot, so at most two decimal digits survive.
        final int NUM_TRIM_DIGITS = 3;

        //Double型 ⇒ 秒変換
        // Locationクラスにあるstatic変換メソッドを利用
        String str = Location.convert(coord, Location.FORMAT_SECONDS);
        
        //秒以下(XXXX.XXX)を取り出す
        final int index = str.indexOf(".");
        if ( index > 0 ) {
            // 小数点を含む前方最大3文字を取得
            String sec = str.substring(index);
            final int size = sec.length() < NUM_TRIM_DIGITS ?
                             sec.length() : NUM_TRIM_DIGITS;
            str = str.substring(0, index) + sec.substring(0, size);
        } else {
            str += ".00";
        }

        return str.replace(":", ".");
    }


    /** 地域コード群 */
    private static Map mRoot = null;

    /** 地域名群 */
    private static Map mArea = null;

    /** JISコード群 */
    private static Map mJis  = null;

}
