/*
 * Serializable holder of one article's strings and a long create time, all passed in once through
 * an eleven-argument constructor. Every field is final and each getter returns its field
 * unchanged, so an instance never changes after construction. No argument is checked, so any field
 * may be null.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

/**
 * This will be deleted.
 */
@Deprecated
public class Article implements Serializable {

    /**
     * Java serialization compares this value when reading a stream, so changing it makes instances
     * written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 8849922520356851592L;

    private final String mHeadLine;
    private final String mId;
    private final String mHtml;
    private final String mArticleId;
    private final String mSec;
    private final String mArticleSource;
    private final String mDetailUrl;
    private final String mShareUrl;
    private final String mShareText;
    private final long mCreateTime;
    private final String mConttype;

    public Article(
            String headLine, String id, String html, String articleId, String sec, String articleSource, String detailUrl,
            String shareUrl, String shareText, long createTime, String conttype) {

        mHeadLine = headLine;
        mId = id;
        mHtml = html;
        mArticleId = articleId;
        mSec = sec;
        mArticleSource = articleSource;
        mDetailUrl = detailUrl;
        mShareUrl = shareUrl;
        mShareText = shareText;
        // Stored as given; the constructor applies no unit or range check to the long.
        mCreateTime = createTime;
        mConttype = conttype;
    }

    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleSource() {
        return mArticleSource;
    }

    public String getConttype() {
        return mConttype;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getHeadLine() {
        return mHeadLine;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getId() {
        return mId;
    }

    public String getSec() {
        return mSec;
    }

    public String getShareText() {
        return mShareText;
    }

    public String getShareUrl() {
        return mShareUrl;
    }
}
