/*
 * Reads team entries from XML: each Result element becomes an NPBTeam, filled only from Id and
 * Name children exactly one level below it. A Result that closes without a non-empty name aborts
 * the parse. XML, I/O and number errors are rethrown as a plain Exception with no message or
 * cause.
 */
package jp.co.weltalin.android.toptab.pim.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.pim.model.NPBTeam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NPBTeamParser {
	public static List parse(BufferedInputStream bis) throws Exception {
		final List line = new ArrayList();
		final XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(bis, "UTF-8");
			int evType = parser.getEventType();
			String currentName;
			NPBTeam team = null;
			int depth = -1;
			while (evType != XmlPullParser.END_DOCUMENT) {
				currentName = parser.getName();
				switch (evType) {
				case XmlPullParser.START_TAG:
					if (currentName.equals("Result")) {
						team = new NPBTeam();
						// Depth of the Result element; Id or Name at depth + 1 is accepted, and
						// deeper elements with the same names are skipped.
						depth = parser.getDepth();
					}
					else if (team != null) {
						int tempDepth = parser.getDepth();
						if (tempDepth == depth + 1 && currentName.equals("Id")) {
							// Non-numeric id text throws NumberFormatException, which becomes a
							// plain Exception below.
							team.id = Integer.parseInt(parser.nextText());
						}
						else if (tempDepth == depth + 1 && currentName.equals("Name")) {
							team.name = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (currentName.equals("Result")) {
						if (hasRequiredData(team)) {
							line.add(team);
							// Cleared so elements after this Result are not read into it.
							team = null;
						}
						else {
							throw new Exception("Unexpected NPB xml format.");
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				evType = parser.next();
			}
		}
		catch (XmlPullParserException e) {
			throw new Exception();
		}
		catch (IOException e) {
			throw new Exception();
		}
		catch (NumberFormatException e) {
			throw new Exception();
		}

		return line;
	}

	/**
	 * Checks only the name; id stays 0 when no Id child was present.
	 */
	private static boolean hasRequiredData(NPBTeam activeTeam) {
		boolean result = true;
		result &= activeTeam.name != null && activeTeam.name.length() > 0;
		return result;
	}
}
