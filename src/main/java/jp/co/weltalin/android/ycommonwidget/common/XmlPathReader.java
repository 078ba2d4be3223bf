/*
 * Finds the element at a slash-separated path in an XML document, read from a stream or a string
 * with Android's pull parser, and returns its contents as an XmlNode. select and selectDeep both
 * call findNode, which follows start tags whose depth and name match each path segment. It then
 * hands the parser to readNode, which collects child names and trimmed texts, and in deep mode
 * recurses into nested elements. Parse errors are printed and turn into an empty XmlNode.
 */
package jp.co.weltalin.android.ycommonwidget.common;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlPathReader {

	private InputStream inputStream = null;
	/**
	 * Set only by the string constructor; findNode builds a fresh UTF-8 stream from it on every
	 * call, so repeated selects each read from the top.
	 */
	private String xmlText = null;
	private XmlPullParser parser = null;

	public XmlPathReader(InputStream ips) {
		this.inputStream = ips;
		this.parser = Xml.newPullParser();
	}

	public XmlPathReader(String xml) {
		this.xmlText = xml;
		this.parser = Xml.newPullParser();
	}

	/**
	 * Always advances at least one event before checking, so a call made while on a start tag
	 * moves past it; returns START_TAG or END_DOCUMENT.
	 */
	private int seekStartTag() throws IOException, XmlPullParserException {
		parser.next();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT
				&& type != XmlPullParser.START_TAG) {
			parser.next();
			type = parser.getEventType();
		}
		return type;
	}

	private XmlNode findNode(String path, boolean isDeep) {

		if (xmlText != null) {
			this.inputStream = toStream(xmlText);
		}

		XmlNode node = null;
		// The root element has depth 1 and is compared with names[1], so a path must start with a
		// slash: "/rss/channel" gives "", "rss", "channel" and level 2, matching a channel
		// directly under a root rss.
		String[] names = path.split("/");
		int level = names.length - 1;
		try {
			parser.setInput(inputStream, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					int currentDepth = parser.getDepth();
					String name = parser.getName();
					if (currentDepth <= level && name != null
							&& name.equals(names[currentDepth])) {
						if (currentDepth == level) {
							node = readNode(names, level, isDeep);
							break;
						} else {
							// 次のレベルの要素をターゲットとして seek
							int nextLevel = currentDepth + 1;
							// Skips to the first event at depth nextLevel, the first child start
							// tag of the matched element; the outer loop then tests its name
							// against the next segment.
							parser.next();
							type = parser.getEventType();
							currentDepth = parser.getDepth();
							while (type != XmlPullParser.END_DOCUMENT
									&& currentDepth != nextLevel) {
								parser.next();
								type = parser.getEventType();
								currentDepth = parser.getDepth();
							}
						}
					} else {
						// name が path の各レベルと一致しなかったので、
						// 次の START_TAG を探す
						type = seekStartTag();
					}
				} else {
					// STARTTAG でなかった場合は、次の START_TAG を探す
					type = seekStartTag();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// A parse error or a path with no match yields an empty node instead of null.
		if (node == null) {
			node = new XmlNode();
		}
		return node;
	}

	/**
	 * Starts on the matched start tag and stops only at a start tag shallower than level or at the
	 * end of the document, so later elements at the target's depth are read too. Non-empty trimmed
	 * text is added under the last start tag name held in param.
	 */
	private XmlNode readNode(String[] names, int level, boolean isDeep)
			throws IOException, XmlPullParserException {
		int type = parser.getEventType();
		XmlNode node = new XmlNode();
		int currentDepth = level;
		int beforeDepth = level;
		String param = null;
		boolean prevStartTag = false;
		while (!isEnd(level, currentDepth, prevStartTag)
				&& type != XmlPullParser.END_DOCUMENT) {
			// Type and depth are re-read without advancing, so the loop test ends here and the
			// parser stays on this start tag for the caller.
			if (level > currentDepth && type == XmlPullParser.START_TAG) {
				prevStartTag = true;
				// 上位レベルの開始タグに達したので終了
				type = parser.getEventType();
				beforeDepth = currentDepth;
				currentDepth = parser.getDepth();
				continue;
			}
			if (type == XmlPullParser.START_TAG) {
				prevStartTag = false;
			}
			// In deep mode a rise in depth hands the nested element to a recursive call, added
			// under the current param; the caller resumes on the event where that call stopped.
			if (currentDepth > beforeDepth && isDeep) {
				node.add(param, null, readNode(names, currentDepth, isDeep));
				type = parser.getEventType();
				beforeDepth = currentDepth;
				currentDepth = parser.getDepth();
			} else {
				if (type == XmlPullParser.START_TAG) {
					param = parser.getName();
				}
				if (type == XmlPullParser.TEXT) {
					// Text 要素
					String text = parser.getText().trim();
					if (!text.equals("")) {
						// Text 要素が空でない場合のみ
						node.add(param, text, null);
						parser.next();
						type = parser.getEventType();
						beforeDepth = currentDepth;
						currentDepth = parser.getDepth();
					} else {
						parser.next();
						type = parser.getEventType();
						currentDepth = parser.getDepth();
					}
				} else {
					parser.next();
					type = parser.getEventType();
					beforeDepth = currentDepth;
					currentDepth = parser.getDepth();
				}
			}
		}
		return node;
	}

	private boolean isEnd(int level, int currentDepth, boolean isStartNext) {
		return (level > currentDepth && isStartNext);
	}

	/**
	 * Encodes as UTF-8 to match the encoding passed to setInput.
	 */
	private static InputStream toStream(String text) {
		InputStream ins = null;
		try {
			ins = new ByteArrayInputStream(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ins;
	}

	public final XmlNode select(String path) {
		return findNode(path, false);
	}

	public final XmlNode selectDeep(String path) {
		return findNode(path, true);
	}
}
