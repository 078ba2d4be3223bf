/*
 * Turns an XML feed into TransitDiainfo entries: each Feature element starts one, and
 * DisplayRailName, Status, PcUrl1 and UpdateDate elements inside it fill its fields. A Feature
 * that closes with all four fields set is added to the list. If any field is missing, parse
 * returns null instead of a partial list. Dates go through createDateWithRFC3399, which rewrites
 * the offset before parsing.
 */
package jp.co.weltalin.android.toptab.pim.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.pim.model.TransitDiainfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TransitDiainfoParser {

	public static List parse(BufferedInputStream bis) throws Exception {
		// Always null; it is what parse returns when a Feature is incomplete.
		final List result = null;
		final XmlPullParser parser = Xml.newPullParser();
		final List line = new ArrayList();
		try {
			parser.setInput(bis, "UTF-8");
			int evType = parser.getEventType();
			String currentName;
			TransitDiainfo transitDiainfo = null;
			while (evType != XmlPullParser.END_DOCUMENT) {
				currentName = parser.getName();
				switch (evType) {
				case XmlPullParser.START_TAG:
					if (currentName.equals("Feature")) {
						transitDiainfo = new TransitDiainfo();
					} else if (transitDiainfo != null) {
						if (currentName.equals("DisplayRailName")) {
							transitDiainfo.name = parser.nextText();
						} else if (currentName.equals("Status")) {
							transitDiainfo.status = parser.nextText();
						} else if (currentName.equals("PcUrl1")) {
							transitDiainfo.url = parser.nextText();
						} else if (currentName.equals("UpdateDate")) {
							transitDiainfo.updateDate = createDateWithRFC3399(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (currentName.equals("Feature")) {
						if (hasRequiredData(transitDiainfo)) {
							line.add(transitDiainfo);
							transitDiainfo = null;
						}
						else {
							// Entries collected so far are discarded.
							return result;
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				evType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Only the message is kept; the original exception type and stack are dropped.
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage());
		}

		return line;
	}

	public static Date createDateWithRFC3399(String dateString) {
		final Date result;
		TimeZone utc = TimeZone.getTimeZone("UTC");
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			sdf.setTimeZone(utc);
			// A trailing Z or z becomes +0000, and an offset ending like +09:00 becomes +0900,
			// giving the colon-free offset form that pattern Z reads.
			String normalized = dateString;
			final int len = normalized.length();
			if (normalized.endsWith("Z") || normalized.endsWith("z")) {
				normalized = normalized.substring(0, len - 1) + "+0000";
			} else if (len > 6 && normalized.charAt(len - 3) == ':'
					&& (normalized.charAt(len - 6) == '+' || normalized.charAt(len - 6) == '-')) {
				normalized = normalized.substring(0, len - 3) + normalized.substring(len - 2);
			}
			result = sdf.parse(normalized);
		} catch (ParseException e) {
			e.printStackTrace();
			// Null marks an unparsable date, which hasRequiredData then rejects.
			return null;
		}
		return result;
	}

	/**
	 * All four fields must be non-null; empty strings pass.
	 */
	public static boolean hasRequiredData(TransitDiainfo activeTransitDiainfo) {
		boolean result = true;
		result &= activeTransitDiainfo.name != null;
		result &= activeTransitDiainfo.status != null;
		result &= activeTransitDiainfo.updateDate != null;
		result &= activeTransitDiainfo.url != null;
		return result;
	}
}
