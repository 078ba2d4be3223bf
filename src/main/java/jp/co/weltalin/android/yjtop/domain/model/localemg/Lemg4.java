/*
 * Holds labels with a url, a mode, a required title, an optional subtitle, area names and a string
 * map of custom log keys. The constructor rejects an empty url, an empty title or an empty label
 * list. It copies the labels and stores the other references as given. labels() returns copies,
 * while areaNames() and logCustomKey() return the stored objects. Equality and hash cover all
 * seven fields, with the subtitle and the area names compared null-safely.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Lemg4 implements Serializable {

    private static final long serialVersionUID = -1719133349398703633L;

    private final List<Label> mLabels;
    private final String mUrl;
    private final Mode mMode;
    private final String mTitle;
    private final String mSubTitle;
    private final List<String> mAreaNames;
    private final Map<String, String> mLogCustomKey;

    /**
     * hashCode dereferences mode and logCustomKey, and equals dereferences logCustomKey, so both
     * must be non-null. The subtitle and the area names may be null.
     */
    public Lemg4(List<Label> labels, String url, Mode mode, String title, String subTitle, List<String> areaNames, Map<String, String> logCustomKey) {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not null or empty");
        }

        // The checks run in the order url, title, labels, so when several fail, the first failing
        // one sets the message.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("title must not null or empty");
        }

        if (labels.isEmpty()) {
            throw new IllegalArgumentException("all text in texts is invalid");
        }

        // This copy keeps later changes to the caller's list from reaching mLabels.
        mLabels = new ArrayList<>(labels);
        mUrl = url;
        mMode = mode;
        mTitle = title;
        mSubTitle = subTitle;
        mAreaNames = areaNames;
        mLogCustomKey = logCustomKey;
    }

    public List<String> areaNames() {
        return mAreaNames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Lemg4 lemg4 = (Lemg4) o;

        if (!mLabels.equals(lemg4.mLabels)) return false;
        if (!mUrl.equals(lemg4.mUrl)) return false;
        if (mMode != lemg4.mMode) return false;
        if (!mTitle.equals(lemg4.mTitle)) return false;
        // The subtitle and the area names go through Objects.equals because they may be null. The
        // title and the url are known to be non-empty.
        if (!Objects.equals(mSubTitle, lemg4.mSubTitle)) return false;
        if (!Objects.equals(mAreaNames, lemg4.mAreaNames)) return false;
        return mLogCustomKey.equals(lemg4.mLogCustomKey);
    }

    @Override
    public int hashCode() {
        int result = mLabels.hashCode();
        result = 31 * result + mUrl.hashCode();
        result = 31 * result + mMode.hashCode();
        result = 31 * result + mTitle.hashCode();
        result = 31 * result + (mSubTitle != null ? mSubTitle.hashCode() : 0);
        result = 31 * result + (mAreaNames != null ? mAreaNames.hashCode() : 0);
        result = 31 * result + mLogCustomKey.hashCode();
        return result;
    }

    public List<Label> labels() {
        // Returns a new list on each call, but the Label elements in it are shared.
        return new ArrayList<>(mLabels);
    }

    public Map<String, String> logCustomKey() {
        // Returns the stored map itself, not a copy.
        return mLogCustomKey;
    }

    public Mode mode() {
        return mMode;
    }

    public String subTitle() {
        return mSubTitle;
    }

    public String title() {
        return mTitle;
    }

    public String url() {
        return mUrl;
    }
}
