/*
 * Holds ready-made labels together with a url, a display mode, a single area name and an integer
 * level. The constructor requires a non-empty url and a non-empty label list and copies the
 * labels. labels() also hands out copies, so the stored list is not shared with callers. Equality
 * and hash cover all five fields, and the area name may be null.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Lemg2 implements Serializable {

    private static final long serialVersionUID = 2858211497148546744L;

    private final List<Label> mLabels;
    private final String mUrl;
    private final Mode mMode;
    private final String mAreaName;
    private final int mLevel;

    /**
     * hashCode calls mMode.hashCode(), so callers must pass a non-null mode. The level is stored
     * as given with no range check.
     */
    public Lemg2(List<Label> labels, String url, Mode mode, String areaName, int level) {

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not null or empty");
        }

        // Only emptiness is checked here; each Label has already checked its own text in its
        // constructor.
        if (labels.isEmpty()) {
            throw new IllegalArgumentException("all text in texts is invalid");
        }

        mLabels = new ArrayList<>(labels);
        mUrl = url;
        mMode = mode;
        mAreaName = areaName;
        mLevel = level;
    }

    public String areaName() {
        return mAreaName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Lemg2 lemg2 = (Lemg2) o;

        if (mLevel != lemg2.mLevel) return false;
        if (!mLabels.equals(lemg2.mLabels)) return false;
        if (!mUrl.equals(lemg2.mUrl)) return false;
        // Mode is an enum, so comparing by identity is exact.
        if (mMode != lemg2.mMode) return false;
        return mAreaName != null ? mAreaName.equals(lemg2.mAreaName) : lemg2.mAreaName == null;
    }

    @Override
    public int hashCode() {
        int result = mLabels.hashCode();
        result = 31 * result + mUrl.hashCode();
        result = 31 * result + mMode.hashCode();
        // A null area name contributes 0, which matches equals treating two nulls as equal.
        result = 31 * result + (mAreaName != null ? mAreaName.hashCode() : 0);
        result = 31 * result + mLevel;
        return result;
    }

    public List<Label> labels() {
        return new ArrayList<>(mLabels);
    }

    public int level() {
        return mLevel;
    }

    public Mode mode() {
        return mMode;
    }

    public String url() {
        return mUrl;
    }
}
