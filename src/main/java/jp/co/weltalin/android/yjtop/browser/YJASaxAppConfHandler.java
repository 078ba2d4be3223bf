/*
 * Parses an XML config with SAX to find the Section whose Id element equals the index given to the
 * constructor, and keeps the trimmed text of that section's HtmlHeader, HtmlFooter and local
 * elements. A two-state machine routes each start and end event. Outside a section, events are
 * ignored until a Section opens. Inside one, the Id is checked first, so later children are
 * captured only after a match. When the matching Section closes, parsing is halted by throwing
 * YSaxStopException; if no section matches, the getters stay null.
 */
package jp.co.weltalin.android.yjtop.browser;

import jp.co.weltalin.android.common.YHttpGet.YSaxStopException;
import jp.co.weltalin.android.yjtop.utils.YJASaxHandler;

import org.xml.sax.Attributes;

public class YJASaxAppConfHandler extends YJASaxHandler {

    enum State {
        CategoryList,
        Section,
    }

    /**
     * Id value to match; it is compared with each Section's Id text parsed as a decimal integer.
     */
    private final int mSectionId;
    private State mState = State.CategoryList;
    /**
     * Set once a Section's Id matches and never reset, so it also marks that the stop exception is
     * due when that Section ends.
     */
    private boolean mHitSection = false;
    private String mHeader;
    private String mFooter;
    private String mLocal;
    
    public YJASaxAppConfHandler(int index) {
        mSectionId = index;
    }
    
    public void startElement (String uri, String localName, String qName, Attributes attributes) {
        switch (mState) {
        case CategoryList:
            startElementCategoryList(uri, localName, qName, attributes);
            break;
        case Section:
            startElementSection(uri, localName, qName, attributes);
            break;
        }
    }
    
    public void endElement (String uri, String localName, String qName) throws YSaxStopException {
        switch (mState) {
        case CategoryList:
            endElementCategoryList(uri, localName, qName);
            break;
        case Section:
            endElementSection(uri, localName, qName);
            break;
        }
    }
    
    private void startElementCategoryList(String uri, String localName, String qName, Attributes attributes) {
        // Only a Section start moves the machine on; every other element outside a section is
        // skipped.
        if ("Section".equals(localName)) {
            mState = State.Section;
        }
    }
    private void endElementCategoryList(String uri, String localName, String qName) {
    }

    private void startElementSection(String uri, String localName, String qName, Attributes attributes) {
        // Id text is collected for every section, matched or not, because the match is only known
        // when Id closes. Children that come before Id within a Section are therefore never
        // captured.
        if ("Id".equals(localName)) {
            enableText();
        } else if (mHitSection) {
            if ("HtmlHeader".equals(localName)) {
                enableText();
            } else if ("HtmlFooter".equals(localName)) {
                enableText();
            } else if ("HtmlFooter".equals(localName)) {
                enableText();
            } else if ("local".equals(localName)) {
                enableText();
            }
        }
    }
    private void endElementSection(String uri, String localName, String qName) throws YSaxStopException {
        if ("Section".equals(localName)) {
            if (mHitSection) {
                // Halts the SAX parse as soon as the wanted section ends, so the rest of the
                // document is not read.
                throw new YSaxStopException();
            } else {
                // A non-matching section sends the machine back to scanning for the next Section.
                mState = State.CategoryList;
            }
        } else if ("Id".equals(localName)) {
            // Id text that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, which ends the parse.
            if (Integer.parseInt(getTextAsString()) == mSectionId) {
                mHitSection = true;
            }
            disableText();
        } else if (mHitSection) {
            if ("HtmlHeader".equals(localName)) {
                mHeader = getTrimmedString();
                disableText();
            } else if ("HtmlFooter".equals(localName)) {
                mFooter = getTrimmedString();
                disableText();
            } else if ("local".equals(localName)) {
                mLocal = getTrimmedString();
                disableText();
            }
        }
    }

    public String getHeader() {
        return mHeader;
    }
    
    public String getFooter() {
        return mFooter;
    }
    
    public String getLocal() {
        return mLocal;
    }
}
