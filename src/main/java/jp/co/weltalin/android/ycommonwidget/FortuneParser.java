/*
 * Builds the fortune request URL from the stored sign setting and parses the XML response into
 * today's entry. parse walks /ResultSet/Result and collects the Asterism values of each child into
 * FortuneEntry objects. It then picks the one dated today.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.ycommonwidget.common.XmlNode;
import jp.co.weltalin.android.ycommonwidget.common.XmlPathReader;

public final class FortuneParser {

	/**
	 * Returns null when fortune_setting is absent or not an integer, since the parse error is
	 * caught. The stored value is a zero-based sign index sent one-based, so a stored "4" gives
	 * ac=5.
	 */
	public static String buildFortuneUrl(Context context, String appId) {
		String url = null;

		try {
			PreferenceStore prefs = new PreferenceStore(context);
			if (prefs.contains("fortune_setting")) {
				int constellationId = Integer.parseInt(prefs.getString("fortune_setting"));
				url = "http://fortune.yahooapis.jp/FortuneWebService/V4/get12astro?appid={APPID}&mode=2&ac="
						.replace("{APPID}", appId) + String.valueOf(constellationId + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	public static FortuneEntry parse(InputStream is) throws FortuneException {
		XmlPathReader reader = new XmlPathReader(is);
		XmlNode root = reader.selectDeep("/ResultSet/Result");
		if (root == null) {
			throw new FortuneException("section parse fail");
		}

		ArrayList fortuneList = new ArrayList();

		XmlNode item = null;
		XmlNode node = null;

		int count = root.count();
		for (int i=0; i<count; i++) {
			item = root.childAt(i);
			// Children that are missing or lack an Asterism child are skipped instead of failing
			// the parse.
			if (item == null) {
				continue;
			}
			node = item.getChild("Asterism");
			if (node == null) {
				continue;
			}

			FortuneEntry entry = new FortuneEntry();
			entry.date = node.getValue("Date");
			entry.totalPoint = node.getValue("TotalPoint");
			entry.url = node.getValue("Url");
			fortuneList.add(entry);
		}

		// An empty list only means no usable child was found; a non-empty list can still yield
		// null from findToday.
		if (fortuneList.isEmpty()) {
			throw new FortuneException("fortuneList is empty");
		}

		return findToday(fortuneList);
	}

	/**
	 * Matches each Date against today formatted as yyyy-MM-dd in the device's default time zone.
	 * It returns null when no entry carries today's date, and a null date never matches.
	 */
	private static FortuneEntry findToday(List fortuneList) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayStr = sdf.format(new Date());

		FortuneEntry entry = null;
		for (Iterator i=fortuneList.iterator(); i.hasNext();) {
			entry = (FortuneEntry)i.next();
			if (todayStr.equalsIgnoreCase(entry.date)) {
				return entry;
			}
		}

		return null;
	}

}
