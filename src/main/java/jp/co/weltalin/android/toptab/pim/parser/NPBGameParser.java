/*
 * Streams an XML result set into NPBGame objects with a pull parser and a stack of open element
 * names, so each value is routed by its enclosing element. Each Result under ResultSet starts a
 * fresh game. Its child values fill the status fields, Home values fill the bottom slot and
 * Visitor values fill the top slot. Team ids and the flag from Tb/Id wait in locals until the
 * Result closes. The game is then checked, possibly swapped and appended, and one incomplete game
 * aborts the whole parse.
 */
package jp.co.weltalin.android.toptab.pim.parser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.pim.model.NPBGame;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NPBGameParser {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	public static List parse(BufferedInputStream bis) throws Exception {
		final List line = new ArrayList();
		final XmlPullParser parser = Xml.newPullParser();
		final Stack stack = new Stack();
		// Pattern Z reads the offset from the text itself, and nothing here rewrites a colon
		// offset or a trailing Z as createDateWithRFC3399 in the transit parser does.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		sdf.setTimeZone(UTC);
		
		try {
			parser.setInput(bis, "UTF-8");
			String parentName;
			String currentName;
			int evType = parser.getEventType();
			// Per-Result scratch values that live outside the game object and are reset after each
			// Result closes.
			String visitorId = null;
			String homeId = null;
			String favoriteTeamId = null;
			// Read from Tb/Id and separate from game.topBottom; only when it is 1 does a later
			// Team/Id become the favorite id.
			int topBottom = 0;
			NPBGame game = null;
			while (evType != XmlPullParser.END_DOCUMENT) {
				currentName = parser.getName();
				int sp = stack.size();
				// The stack top is the element enclosing this event; at START_TAG it is read
				// before the push, so it is the new element's parent.
				parentName = sp > 0 ? (String)stack.get(sp - 1) : null;
				switch (evType) {
				case XmlPullParser.START_TAG:
					stack.push(currentName);
					// The value branches below write into this game, so they rely on a Result
					// having opened first.
					if ("ResultSet".equals(parentName) && "Result".equals(currentName)) {
						game = new NPBGame();
					}
					else if ("Result".equals(parentName) && "Id".equals(currentName)) {
						game.id = parser.nextText();
					}
					else if ("Result".equals(parentName) && "GameDate".equals(currentName)) {
						// A bad date is logged and stored as null, which later fails isValidData.
						game.startDate = parseRFC3399(parser.nextText(), sdf);
					}
					else if ("RealState".equals(parentName) && "Id".equals(currentName)) {
						// Non-numeric text falls back to 0, which still passes the >= 0 checks.
						game.statusId = parseInt(parser.nextText(), 0);
					}
					else if ("RealState".equals(parentName) && "Name".equals(currentName)) {
						game.statusName = parser.nextText();
					}
					else if ("RealState".equals(parentName) && "Inning".equals(currentName)) {
						game.inning = parseInt(parser.nextText(), 0);
					}
					else if ("RealState".equals(parentName) && "Tb".equals(currentName)) {
						game.topBottom = parseInt(parser.nextText(), 0);
					}
					else if ("Home".equals(parentName) && "Id".equals(currentName)) {
						homeId = parser.nextText();
					}
					else if ("Home".equals(parentName) && "NameShort".equals(currentName)) {
						// Home values go to bottom and Visitor values to top, until a possible
						// swap when the Result closes.
						game.bottom.nameShort = parser.nextText();
					}
					else if ("Home".equals(parentName) && "NameOne".equals(currentName)) {
						game.bottom.nameOne = parser.nextText();
					}
					else if ("Home".equals(parentName) && "Score".equals(currentName)) {
						game.bottom.score = parseInt(parser.nextText(), 0);
					}
					else if ("Visitor".equals(parentName) && "Id".equals(currentName)) {
						visitorId = parser.nextText();
					}
					else if ("Visitor".equals(parentName) && "NameShort".equals(currentName)) {
						game.top.nameShort = parser.nextText();
					}
					else if ("Visitor".equals(parentName) && "NameOne".equals(currentName)) {
						game.top.nameOne = parser.nextText();
					}
					else if ("Visitor".equals(parentName) && "Score".equals(currentName)) {
						game.top.score = parseInt(parser.nextText(), 0);
					}
					else if ("Tb".equals(parentName) && "Id".equals(currentName)) {
						topBottom = parseInt(parser.nextText(), 0);
					}
					else if ("Team".equals(parentName) && "Id".equals(currentName) && topBottom == 1) {
						favoriteTeamId = parser.nextText();
					}
					// nextText() already consumed the end tag, so pop here
					if (parser.getEventType() == XmlPullParser.END_TAG) {
						stack.pop();
					}
					break;
				case XmlPullParser.END_TAG:
					// At END_TAG the closing element is still on top, so its parent sits one
					// below; with stack [ResultSet, Result] at </Result>, sp is 2 and parentName
					// is ResultSet.
					parentName = (sp >= 2) ? (String)stack.get(sp - 2) : null;
					if ("ResultSet".equals(parentName)
							&& "Result".equals(currentName)) {
						if (isValidData(game)) {
							// A swap happens only when all three ids are known and the favorite
							// matches the home id alone; the favorite team then moves to top and
							// the visitor to bottom. If the favorite matches both ids or neither,
							// the order stays home-bottom, visitor-top.
							if (favoriteTeamId != null && homeId != null
									&& visitorId != null) {
								if (favoriteTeamId.equals(homeId)
										&& !favoriteTeamId.equals(visitorId)) {
									NPBGame.Team swap = game.bottom;
									game.bottom = game.top;
									game.top = swap;
								}
							}
							line.add(game);
						}
						else {
							// One invalid Result aborts the parse, and games collected so far are
							// not returned.
							throw new Exception("Not enough data");
						}
						
						// Reset so a following Result cannot inherit ids or the Tb flag.
						visitorId = homeId = favoriteTeamId = null;
						topBottom = 0;
						game = null;
					}
					// Pops each element whose end tag reaches this case, keeping the stack in step
					// with nesting.
					stack.pop();
					break;
				case XmlPullParser.TEXT:
					break;
				}
				evType = parser.next();
			}
		}
		catch (XmlPullParserException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		
		return line;
	}
	
	/**
	 * Returns null instead of throwing, leaving a bad date to the validity check.
	 */
	private static Date parseRFC3399(String date, SimpleDateFormat sdf) {
		Date result;
		try {
			result = sdf.parse(date);
		}
		catch (ParseException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns defaultVal for null or non-numeric text, since Integer.parseInt throws
	 * NumberFormatException for both.
	 */
	private static int parseInt(String valueStr, int defaultVal) {
		int value;
		try {
			value = Integer.parseInt(valueStr);
		}
		catch (NumberFormatException e) {
			value = defaultVal;
		}
		return value;
	}
	
	/**
	 * Requires a non-empty id and statusName, non-empty nameShort and nameOne on both teams, a
	 * non-null startDate, and non-negative statusId, inning and topBottom. Scores are not checked.
	 * The repeated null tests let the && chain stop before any field is read.
	 */
	private static boolean isValidData(NPBGame game) {
		boolean result = (game != null);
		result &= (game != null && game.top != null && game.bottom != null);
		result &= (result && !TextUtils.isEmpty(game.id)
				&& game.startDate != null && game.statusId >= 0
				&& !TextUtils.isEmpty(game.statusName) && game.inning >= 0
				&& game.topBottom >= 0 && !TextUtils.isEmpty(game.top.nameShort)
				&& !TextUtils.isEmpty(game.top.nameOne)
				&& !TextUtils.isEmpty(game.bottom.nameShort)
				&& !TextUtils.isEmpty(game.bottom.nameOne));
		return result;
	}
}
