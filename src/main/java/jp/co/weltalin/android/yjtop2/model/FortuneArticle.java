/*
 * Holds one fortune entry: its link, two integer values and the target day.
 */
package jp.co.weltalin.android.yjtop2.model;

public class FortuneArticle {
	/** URL */
	public String fortuneUrl;
	/** スコア */
	public int fortuneAc;
	/** 時運 */
	public int fortunePoint;
	/** 占い対象日 */	
	public String fortuneDay;
}
