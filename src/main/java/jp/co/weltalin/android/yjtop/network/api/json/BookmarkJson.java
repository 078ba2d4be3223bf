/*
 * Immutable form of one bookmark entry, used as the element type of the Bookmark list in
 * BookmarkListJson.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkJson {
    /**
     * CreateTime and ModifyTime are stored as the raw numbers from the payload, with no
     * conversion.
     */
    private final long mCreateTime;
    private final long mModifyTime;
    private final long mKeepid;
    private final String mId;
    private final String mTitle;
    private final String mUrl;
    private final boolean mIsFolder;
    private final Long mNext;

    /**
     * Only KeepId and Title are required. Next is a boxed Long, so it can be null, as can Id and
     * Url; the other optional values are primitives and cannot be null.
     */
    @JsonCreator
    public BookmarkJson(@JsonProperty(value = "KeepId", required = true) long keepid,
                        @JsonProperty("Id") String id,
                        @JsonProperty(value = "Title", required = true) String title,
                        @JsonProperty("Url") String url,
                        @JsonProperty("IsFolder") boolean isFolder,
                        @JsonProperty("Next") Long next,
                        @JsonProperty("CreateTime") long createTime,
                        @JsonProperty("ModifyTime") long modifyTime) {
        mKeepid = keepid;
        mId = id;
        mTitle = title;
        mUrl = url;
        mIsFolder = isFolder;
        mNext = next;
        mCreateTime = createTime;
        mModifyTime = modifyTime;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getId() {
        return mId;
    }

    public long getKeepid() {
        return mKeepid;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    /**
     * May return null, since Next is optional and boxed.
     */
    public Long getNext() {
        return mNext;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isFolder() {
        return mIsFolder;
    }
}
