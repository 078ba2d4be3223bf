/*
 * Plain holder for one parsed topic's title and link, filled by TopicsParser.
 */
package jp.co.weltalin.android.ycommonwidget;

public final class TopicItem {
	public String title;
	public String link;
}
