/*
 * Base feed item with an id, title, URL, update time and provider site name, compared by value
 * over all five fields. FollowFeedArticle extends it, and lookups such as indexOf in FollowDetail
 * and the id filter in FollowFeed rely on these members.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class FollowFeedContents implements Serializable {

    private static final long serialVersionUID = 8579360135834190067L;

    private final String mId;
    private final String mTitle;
    private final String mUrl;
    private final Date mUpdateTime;
    private final String mProvideSiteName;

    public FollowFeedContents(String id, String title, String url, Date updateTime, String provideSiteName) {

        mId = id;
        mTitle = title;
        mUrl = url;
        mUpdateTime = updateTime;
        mProvideSiteName = provideSiteName;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The getClass check means a base instance never equals a subclass instance, even when all
        // five fields match.
        if (o == null || getClass() != o.getClass()) return false;
        FollowFeedContents that = (FollowFeedContents)o;
        // Each field is dereferenced, so all five must be non-null on this object for equals to
        // work.
        return mId.equals(that.mId) &&
                mTitle.equals(that.mTitle) &&
                mUrl.equals(that.mUrl) &&
                mUpdateTime.equals(that.mUpdateTime) &&
                mProvideSiteName.equals(that.mProvideSiteName);
    }

    public String getId() {
        return mId;
    }

    public String getProvideSiteName() {
        return mProvideSiteName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Date getUpdateTime() {
        return mUpdateTime;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int hashCode() {

        // Uses the same five fields as equals, so equal objects get equal hashes.
        return Objects.hash(mId, mTitle, mUrl, mUpdateTime, mProvideSiteName);
    }
}
