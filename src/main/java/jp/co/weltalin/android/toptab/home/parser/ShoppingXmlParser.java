/*
 * Streams shopping XML with a pull parser and turns each Hit element into a ShoppingEvent. A Hit
 * start tag opens a new object, child tags copy their text into its fields, and the matching end
 * tag keeps the object only if validateData accepts it. Parse and I/O failures end the whole parse
 * with an undeclared checked exception.
 */
package jp.co.weltalin.android.toptab.home.parser;

import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.toptab.home.model.ShoppingEvent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShoppingXmlParser {
	/**
	 * Returns accepted events in document order; an input with no valid Hit gives an empty list.
	 */
	public static final List parse(final BufferedInputStream ins){
		final XmlPullParser parser = Xml.newPullParser();
		final List events = new ArrayList();
		// Null outside a Hit, so matching tag names elsewhere in the document are ignored.
		ShoppingEvent event = null;
		
		try {
			parser.setInput(ins, "UTF-8");

			for(int eventType = parser.getEventType();
				eventType != XmlPullParser.END_DOCUMENT;
				eventType = parser.next()) {

				final String name = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG :
					// A nested Hit start tag would replace the unfinished event, dropping the
					// fields read so far.
					if("Hit".equals(name)){
						event = new ShoppingEvent();
					}else if(null != event){
						if("EventTitle".equals(name)){
							event.eventTitle = parser.nextText();
						}else if("Start".equals(name)){
							event.eventTermStart = parser.nextText();
						}else if("End".equals(name)){
							event.eventTermEnd = parser.nextText();
						}else if("Description".equals(name)){
							event.description = parser.nextText();
						}else if("Url".equals(name)){
							event.url = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG :
					if("Hit".equals(name) && null != event){
						// Invalid hits are dropped without error, and event is reset either way.
						if(validateData(event)){
							events.add(event);
						}
						event = null;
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
		}
		return events;
	}
	
	/**
	 * Requires non-empty title, start, end and url; description may be missing. For example, a hit
	 * with no Url tag returns false.
	 */
	private static boolean validateData(ShoppingEvent event){
		boolean validate = true;
		
			validate &= !TextUtils.isEmpty(event.eventTitle);
			validate &= !TextUtils.isEmpty(event.eventTermStart);
			validate &= !TextUtils.isEmpty(event.eventTermEnd);
			validate &= !TextUtils.isEmpty(event.url);

			return validate;
	}

	// 検査例外を宣言せずに送出する
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
