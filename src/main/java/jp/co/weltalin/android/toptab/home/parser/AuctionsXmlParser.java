/*
 * Streams auction XML with a pull parser and turns each Result element into an AuctionsTarget. A
 * Result start tag opens a new object, child tags fill its fields, and the matching end tag adds
 * it to the list. Any parse, I/O, number or date failure ends the whole parse with an undeclared
 * checked exception.
 */
package jp.co.weltalin.android.toptab.home.parser;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.weltalin.android.toptab.home.model.AuctionsTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AuctionsXmlParser {
	/**
	 * Returns targets in document order; an input with no Result elements gives an empty list.
	 */
	public static final List parse(final BufferedInputStream ins){

		final XmlPullParser parser = Xml.newPullParser();
		final List targets = new ArrayList();
		// Null outside a Result, so child tags found elsewhere are ignored.
		AuctionsTarget wk = null;
		// Z expects an RFC 822 offset such as +0900; a colon offset or a trailing "Z" fails the
		// parse.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		
		try {
			parser.setInput(ins, "UTF-8");

			for(int eventType = parser.getEventType();
				eventType != XmlPullParser.END_DOCUMENT;
				eventType = parser.next()) {

				// Null for text and other non-tag events, which the switch does not handle.
				final String name = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG :
					if("Result".equals(name)){
						wk = new AuctionsTarget();
					}else if(null != wk){
						if("TargetName".equals(name)){
							wk.targetName = parser.nextText();
						}else if("EventCount".equals(name)){
							// Non-numeric or empty text throws NumberFormatException, which aborts
							// the parse below.
							wk.eventCount = Integer.parseInt(parser.nextText());
						}else if("LastEventNote".equals(name)){
							wk.lastEventNote = parser.nextText();
						}else if("LastEventTime".equals(name)){
							wk.lastEventTime = dateFormat.parse(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG :
					if("Result".equals(name) && null != wk){
						targets.add(wk);
						wk = null;
					}
					
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// The original exception is replaced by a new Exception with no message or cause;
			// writing throw lets the compiler treat the call as ending the method.
			throw sneakyThrow(new Exception());
		} catch (IOException e) {
			throw sneakyThrow(new Exception());
		} catch (NumberFormatException e){
			throw sneakyThrow(new Exception());
		} catch (ParseException e) {
			throw sneakyThrow(new Exception());
		}
		return targets;
	}

	// 検査例外を宣言せずに送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
