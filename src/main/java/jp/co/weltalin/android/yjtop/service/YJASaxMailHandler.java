/*
 * A SAX handler that reads the NewMailCount element and passes the count to UpsMailProvider. It
 * captures the text between the start tag and the end tag.
 */
package jp.co.weltalin.android.yjtop.service;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.utils.YJASaxHandler;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;

import org.xml.sax.Attributes;

/**
 * 新着メール数のSAX解析
 *
 */
public class YJASaxMailHandler extends YJASaxHandler {

    /** Logcat debugging tags */
    private static final String TAG = YJASaxMailHandler.class.getSimpleName();

    private final Context mContext = YJAApplication.getAppContext();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        if ("NewMailCount".equals(localName)) { // 新着メール
            enableText();
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        if ("NewMailCount".equals(localName)) { // 新着メール
            String number = getTrimmedString();
            disableText();
            // Empty text is stored as 0. Any other text must be a decimal integer for parseInt,
            // for example "3" stores 3.
            if (!TextUtils.isEmpty(number)) {
                UpsMailProvider.setUpsMailArticle(Integer.parseInt(number));
            } else {
                UpsMailProvider.setUpsMailArticle(0);
            }
        }
    }
}
