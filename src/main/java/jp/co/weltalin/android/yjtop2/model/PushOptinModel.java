package jp.co.weltalin.android.yjtop2.model;

import java.util.ArrayList;

/**
 * A new instance does not start unset. The int fields default to 0, which equals TOPLINE_OFF and
 * RECOMMENDATION_OFF rather than the -1 unset marker, and areaOptin and sportsOptin start null
 * rather than "-1". Assign the *_INIT values when unset is meant.
 */
public class PushOptinModel {
	
	/** トピックオプトイン 0、1、-1(未設定) */
	public int toplineOptin;
	/** エリアオプトイン 5桁の数字、"-1"(未設定) */
	public String areaOptin;
	/** スポーツオプトイン	複数選択可、"-1"(未設定)*/
	public ArrayList<String> sportsOptin;
	/** おすすめコンテンツ 0、1、-1(未設定)*/
	public int recommendationOptin;

	/** トピックオプトイン OFF 変数 */
	public static final int TOPLINE_OFF 		= 0;
	/** トピックオプトイン ON 変数 */
	public static final int TOPLINE_ON 			= 1;
	/** トピックオプトイン 未設定 変数([^01]に引っかかる値) */
	public static final int TOPLINE_INIT 		= -1;
	
	/** スポーツオプトイン OFF 変数(使用時には０を設定すること) */
	public static final String SPORTS_OFF 		= "0";
	/** スポーツオプトイン メイン トップニュースを未選択の場合のみこの値を設定する */
	public static final String SPORTS_MAIN 		= "main";
	/** スポーツオプトイン サッカー */
	public static final String SPORTS_SOCCER 	= "soccer";
	/** スポーツオプトイン 野球 */
	public static final String SPORTS_BASEBALL 	= "baseball";
	
	/** おすすめオプトイン OFF 変数 */
	public static final int RECOMMENDATION_OFF 	= 0;
	/** おすすめオプトイン ON 変数 */
	public static final int RECOMMENDATION_ON 	= 1;
	/** おすすめオプトイン 未設定 変数([^01]に引っかかる値)*/
	public static final int RECOMMENDATION_INIT = -1;
	
	/** エリアオプトイン OFF 変数(使用時には値を設定しないこと) */
	public static final String AREA_OFF 		= "00000";
	/** エリアオプトイン 未設定 変数([^0-9]に引っかかる値)*/
	public static final String AREA_INIT 		= "-1";
	
	/** URL用文字列 トピック */
	public static final String TOPLINE 			= "topline";
	/** URL用文字列 スポーツ */
	public static final String SPORTS 			= "sports";
	/** URL用文字列 おすすめ */
	public static final String RECOMMENDATION 	= "recommendation";
	/** URL用文字列 エリア */
	public static final String AREA 			= "area";
	/** URL用文字列 組織緊急連絡 */
	public static final String LOCAL_WARNING 	= "localWarning";
	
}
