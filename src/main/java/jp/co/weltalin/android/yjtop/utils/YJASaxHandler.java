/*
 * SAX handler base class that collects element text only between enableText and disableText.
 * Subclasses read the buffer through the getters before calling disableText, which empties it.
 */
package jp.co.weltalin.android.yjtop.utils;

import jp.co.weltalin.android.common.YStringUtils;

import org.xml.sax.ext.DefaultHandler2;

public class YJASaxHandler extends DefaultHandler2 {

    private boolean mTextEnable = false;
    private StringBuilder mText = new StringBuilder();

    protected void enableText() {
        mTextEnable = true;
    }
    protected void disableText() {
        mText.setLength(0);
        mTextEnable = false;
    }
    protected String getTextAsString() {
        return mText.toString();
    }
    protected String getTrimmedString() {
        return YStringUtils.trim(getTextAsString(), "\r\n\t ");
    }
    protected String getRetweetedString(final String screenName) {

        String text = null;
        if (screenName != null) {
            // Removes every "RT @name: " prefix, e.g. "RT @abc: hello" with screenName "abc" gives
            // "hello"; with a null name only trimming is done.
            text = getTrimmedString().replace("RT @" + screenName + ": ", "");
        } else {
            text = getTrimmedString( );
        }
        return text;
    }

    protected String replaceFrString(final String url, final String oldCode, final String newCode) {
        // Swaps the fr parameter value, e.g. "x?fr=a" with old "a" and new "b" gives "x?fr=b".
        return url.replace("fr=" + oldCode, "fr=" + newCode);
    }


    @Override
    public void characters(char[] ch, int start, int length) {
        if (mTextEnable) {
            // Appends each chunk, since one text node can arrive in several characters calls.
            mText.append(ch, start, length);
        }
    }
}
