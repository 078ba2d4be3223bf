/*
 * A state-machine SAX handler that parses a media feed into article records and saves them per
 * section. mState tracks which nested element is open, and each start or end tag is routed to the
 * handler for that state. Inside those handlers, tag names switch state or capture text into the
 * current article. Articles are collected only while the feed's IsSuccess flag is "1". At the end
 * of ArticleList they are inserted under the section ID and a change or failure broadcast is sent.
 * Section and Process must therefore come before ArticleList in the feed.
 */
package jp.co.weltalin.android.yjtop.service;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore.YJAModArticle;
import jp.co.weltalin.android.yjtop.utils.YJABroadcastUtils;
import jp.co.weltalin.android.yjtop.utils.YJASaxHandler;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.utils.GzipCompress;

import org.xml.sax.Attributes;

/**
 * メディアフィードのSAX解析
 */
public class YJASaxMediafeedHandler extends YJASaxHandler {

    /** Logcat debugging tags */
    private static final String TAG = YJASaxMediafeedHandler.class.getSimpleName();

    /* URLのfrパラメータ置換用 */
    private static final String FR_USER_CONTENTS_HOTWORD_DEFAULT = "rss_krank";

    /**
     * Value that replaces the default fr parameter value in article URLs of section 38.
     */
    private static final String FR_USER_CONTENTS_HOTWORD = "yjapp_and_krank";

    /** 状態 */
    enum State {
        /****************************/
        /* 以下メディアフィードのタグ */
        /****************************/
        RESULT, 
            /**
             * States below RESULT mirror the element nesting: Section, Process and ArticleList sit
             * under the root, Image and Option sit under ArticleList, and Topics sits under
             * Option. Each state returns to its parent when its own end tag arrives.
             */
            RESULT_SECTION,
            RESULT_PROCESS, 
            RESULT_ARTICLELIST, 
            RESULT_ARTICLELIST_IMAGE, 
            RESULT_ARTICLELIST_OPTION, 
            RESULT_ARTICLELIST_OPTION_TOPICS;
    };

    /** 現在の状態 */
    private State mState = State.RESULT;

    /** ID */
    private int mSectionId = 0;

    /** 更新成功かどうか*/
    private boolean mIsSuccess = false;

    /** 記事データ */
    private YJAModArticle mArticle = new YJAModArticle();

    /** 記事のリスト */
    private final List mArticleList = new CopyOnWriteArrayList();

    /**
     * Articles already marked read are deleted as soon as the handler is created, before any
     * parsing starts.
     */
    public YJASaxMediafeedHandler() {
        // 既読記事を削除
        YJADataArticleStore.deleteAlreadRead();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        
        // The same tag name can mean different things depending on the state. For example, Url is
        // the article link under ArticleList but the image address under Image.
        switch (mState) {
        case RESULT:
            startElementResult(uri, localName, qName, attributes);
            break;
        case RESULT_SECTION:
            startElementResultSection(uri, localName, qName, attributes);
            break;
        case RESULT_PROCESS:
            startElementResultProcess(uri, localName, qName, attributes);
            break;
        case RESULT_ARTICLELIST:
            startElementResultArticleList(uri, localName, qName, attributes);
            break;
        case RESULT_ARTICLELIST_IMAGE:
            startElementResultArticleListImage(uri, localName, qName, attributes);
            break;
        case RESULT_ARTICLELIST_OPTION:
            startElementResultArticleListOption(uri, localName, qName, attributes);
            break;
        case RESULT_ARTICLELIST_OPTION_TOPICS:
            startElementResultArticleListOptionTopics(uri, localName, qName, attributes);
            break;
        default:
            break;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) {

        switch (mState) {
        case RESULT:
            endElementResult(uri, localName, qName);
            break;
        case RESULT_SECTION:
            endElementResultSection(uri, localName, qName);
            break;
        case RESULT_PROCESS:
            endElementResultProcess(uri, localName, qName);
            break;
        case RESULT_ARTICLELIST:
            endElementResultArticleList(uri, localName, qName);
            break;
        case RESULT_ARTICLELIST_IMAGE:
            endElementResultArticleListImage(uri, localName, qName);
            break;
        case RESULT_ARTICLELIST_OPTION:
            endElementResultArticleListOption(uri, localName, qName);
            break;
        case RESULT_ARTICLELIST_OPTION_TOPICS:
            endElementResultArticleListOptionTopics(uri, localName, qName);
            break;
        default:
            break;
        }

    }

    private void startElementResult(String uri, String localName, String qName,
            Attributes attributes) {

        // Only these three children of the root change state; any other tag at this level is
        // ignored.
        if ("Section".equals(localName)) { // ID
            mState = State.RESULT_SECTION;
        } else if ("Process".equals(localName)) { // 処理結果
            mState = State.RESULT_PROCESS;
        } else if ("ArticleList".equals(localName)) { // 記事一覧
            mState = State.RESULT_ARTICLELIST;
        }

    }

    private void endElementResult(String uri, String localName, String qName) {
    }

    private void startElementResultSection(String uri, String localName, String qName,
            Attributes attributes) {
        if ("Id".equals(localName)) {
            enableText();
        }
    }

    private void endElementResultSection(String uri, String localName, String qName) {
        if ("Section".equals(localName)) { // セクション
            mState = State.RESULT;
        } else if ("Id".equals(localName)) { // ID
            // parseInt gets the raw, untrimmed text, so the Id text must be a plain integer. This
            // ID later decides where articles are stored and whether URLs are rewritten.
            mSectionId = Integer.parseInt(getTextAsString());
            disableText();
        }
    }

    private void startElementResultProcess(String uri, String localName, String qName,
            Attributes attributes) {
        if ("IsSuccess".equals(localName)) {
            // Reset to false first, so a missing or non-"1" value leaves the feed marked as
            // failed.
            mIsSuccess = false;
            enableText();
        }
    }

    private void endElementResultProcess(String uri, String localName, String qName) {
        if ("Process".equals(localName)) { // 処理結果
            mState = State.RESULT;
        } else if ("IsSuccess".equals(localName)) { // 更新成否
            // Only the exact text "1" counts as success; for example, "0" or " 1" gives false.
            mIsSuccess = "1".equals(getTextAsString());
            disableText();
        }
    }

    private void startElementResultArticleList(String uri, String localName, String qName,
            Attributes attributes) {
        if ("Title".equals(localName) // タイトル
                || "Description".equals(localName) // 記事本文
                || "Url".equals(localName) // URL
                ) {
            enableText();
        } else if ("Image".equals(localName)) { // 画像
            mState = State.RESULT_ARTICLELIST_IMAGE;
        } else if ("Option".equals(localName)) { // オプション
            mState = State.RESULT_ARTICLELIST_OPTION;
        }

    }

    private void endElementResultArticleList(String uri, String localName, String qName) {
        if ("ArticleList".equals(localName)) { // 記事のリスト

            // When IsSuccess was not "1", nothing is stored or broadcast for this list.
            if (mIsSuccess) {
                try {
                    // 記事を追加
                    YJADataArticleStore.insertMediafeedArticles(mSectionId, mArticleList);
                    YJADataArticleStore.changeMediafeedArticle(mSectionId);
                    // 成功ブロードキャスト送信
                    YJABroadcastUtils.sendPackageBroadcast("jp.co.weltalin.android.yjtop.ACTION_CHANGE", mSectionId);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorModel error = new ErrorModel();
                    error.id = 1;
                    error.message = e.getMessage();
                    // 失敗ブロードキャスト送信
                    YJABroadcastUtils.sendPackageBroadcast("jp.co.weltalin.android.yjtop.ACTION_FAILED", mSectionId, error);
                }
            }
            // Cleared on both paths, so a later ArticleList in the same feed starts empty.
            mArticleList.clear();
            mState = State.RESULT;
        } else if ("Article".equals(localName)) { // 1記事
            if (mIsSuccess) {
                // The finished article is kept only if the feed succeeded.
                mArticleList.add(mArticle);
            }
            // A new object is created for each article, so every list entry is a separate record.
            mArticle = new YJAModArticle();
        } else if ("Title".equals(localName)) { // タイトル
            String title = getTextAsString();
            if(title != null && title.contains("<br />")) {
                String[] titleArray = TextUtils.split(title, "<br />");
                mArticle.title = titleArray[0];
                mArticle.copyright = titleArray[1];
            } else {
                mArticle.title = title;
            }
            disableText();
        } else if ("Description".equals(localName)) { // 記事本文
            String desc = getTextAsString();
            if (TextUtils.isEmpty(desc)) {
                // Empty text is stored as an empty byte array rather than null. The same happens
                // when compression fails.
                mArticle.description = new byte[0];
            } else {
                /* GZIP圧縮して保持する */
                try {
                    // Uses the platform default charset for the bytes, then gzip-compresses them.
                    mArticle.description = GzipCompress.compress(desc.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    mArticle.description = new byte[0];
                }
            }
            disableText();
        } else if ("Url".equals(localName)) { // URL
            String trimmedString = getTrimmedString();
            // Only section 38 rewrites the fr value; every other section keeps the trimmed URL
            // unchanged.
            if(mSectionId == 38) {
                // セクション38のみfrパラメータを置換
                String url = replaceFrString(trimmedString, FR_USER_CONTENTS_HOTWORD_DEFAULT, FR_USER_CONTENTS_HOTWORD);
                mArticle.url = url;
            } else {
                mArticle.url = trimmedString;
            }
            
            disableText();
        }

    }

    private void startElementResultArticleListImage(String uri, String localName, String qName,
            Attributes attributes) {
        if ("Width".equals(localName) || "Height".equals(localName) || "Url".equals(localName)) {
            enableText();
        }
    }

    private void endElementResultArticleListImage(String uri, String localName, String qName) {
        if ("Image".equals(localName)) { // 画像
            mState = State.RESULT_ARTICLELIST;
        } else if ("Width".equals(localName)) { // 画像の幅
            try {
                String width = getTrimmedString();
                // Empty text leaves the previous width untouched. Non-numeric text is logged and
                // likewise leaves it unset.
                if (width.length() > 0) {
                    mArticle.imageWidth = Integer.parseInt(width);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            disableText();
        } else if ("Height".equals(localName)) { // 画像の高さ
            try {
                String height = getTrimmedString();
                if (height.length() > 0) {
                    mArticle.imageHeight = Integer.parseInt(height);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            disableText();
        } else if ("Url".equals(localName)) { // URL
            // Because the state is Image here, this Url is the image address, not the article
            // link.
            mArticle.imageUrl = getTrimmedString();
            disableText();
        }
    }

    private void startElementResultArticleListOption(String uri, String localName, String qName,
            Attributes attributes) {
        if ("Topics".equals(localName)) { // トピックス
            // Topics is nested one level deeper; its end tag brings the state back to Option.
            mState = State.RESULT_ARTICLELIST_OPTION_TOPICS;
        } else if ("Copyright".equals(localName) // コピーライト
                || "PubDate".equals(localName) // 更新日時
                ) {
            enableText();
        }
    }

    private void endElementResultArticleListOption(String uri, String localName, String qName) {
        if ("Option".equals(localName)) { // オプション
            mState = State.RESULT_ARTICLELIST;
        } else if ("Copyright".equals(localName)) { // コピーライト
            mArticle.copyright = getTrimmedString();
            disableText();
        } else if ("PubDate".equals(localName)) { // 更新日時
            mArticle.pubDate = getTrimmedString();
            disableText();
        }
    }

    private void startElementResultArticleListOptionTopics(String uri, String localName,
            String qName, Attributes attributes) {
        if ("Status".equals(localName) // ステータス
                || "Icon".equals(localName) // アイコン
                ) {
            enableText();
        }
    }

    private void endElementResultArticleListOptionTopics(String uri, String localName,
            String qName) {
        if ("Topics".equals(localName)) { // トピックス
            mState = State.RESULT_ARTICLELIST_OPTION;
        } else if ("Status".equals(localName)) { // ステータス
            // Status and Icon are stored as trimmed text without any check of their values.
            mArticle.status = getTrimmedString();
            disableText();
        } else if ("Icon".equals(localName)) { // アイコン
            mArticle.iconName = getTrimmedString();
            disableText();
        }
    }
}
