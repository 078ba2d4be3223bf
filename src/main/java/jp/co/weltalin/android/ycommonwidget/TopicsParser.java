/*
 * Builds the topics feed URL and turns the returned RSS 2.0 XML into a list of TopicItem.
 * parseTopics scans the children of channelNode.childAt(0) and keeps each child named item that
 * has a non-empty title. It throws FortuneException instead of returning an empty list.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.weltalin.android.ycommonwidget.common.XmlNode;
import jp.co.weltalin.android.ycommonwidget.common.XmlPathReader;

/**
 * お題XMLパーサ
 */
public final class TopicsParser {
	/** お題のフィード */
	protected static final Uri baseUri = Uri.parse("http://feedpipeline.query.yahooapis.jp/v1/");

	/**
	 * お題フィード用URL(RSS 2.0)
	 * @param appId アプリケーションID
	 * @return お題のURL
	 */
	public static String buildFeedUrl(String appId) {
		// Uri.Builder encodes each value and appends the parameters in order: appid, url, output.
		Uri.Builder builder = baseUri.buildUpon();
		builder.appendQueryParameter("appid", appId);
		builder.appendQueryParameter("url", "http://rss.dailynews.weltalin.co.jp/fc/rss.xml");
		builder.appendQueryParameter("output", "rss_2.0");
		return builder.build().toString();
	}
	
	/**
	 * お題RSSフィードを解析する
	 * @param in InputStream
	 * @return トピックのリスト
	 * @throws FortuneException 解析に失敗した場合、またはお題が無い場合
	 */
	public static ArrayList parseTopics(InputStream in) throws FortuneException {
		XmlPathReader reader = new XmlPathReader(in);
		XmlNode channelNode = reader.selectDeep("/rss/channel");
		
		XmlNode itemsList = channelNode.childAt(0);
		if (itemsList == null) {
			// A missing first child under the channel fails before any items are scanned.
			throw new FortuneException("section parse fail");
		}

		ArrayList topicsList = new ArrayList();
		int size = itemsList.count();
		for (int j = 0; j < size; j++) {
			if ("item".equals(itemsList.nameAt(j))) {
				XmlNode item = itemsList.childAt(j);
				if (item != null) {
					String title = item.getValue("title");
					// TextUtils.isEmpty covers both null and empty titles, so those items are
					// skipped. link is copied as-is and may be null.
					if (TextUtils.isEmpty(title) == false) {
						TopicItem ti = new TopicItem();
						ti.title = title;
						ti.link = item.getValue("link");
						topicsList.add(ti);
					}
				}
			}
		}
		
		// For example, 3 items with one blank title give a list of 2. If every title is blank, the
		// exception below is thrown.
		if (!topicsList.isEmpty()) {
			return topicsList;
		}
		throw new FortuneException("topicsList is empty");
	}

}
