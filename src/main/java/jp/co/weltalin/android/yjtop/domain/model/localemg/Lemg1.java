/*
 * Builds a critical-mode item from raw texts, turning each non-empty text into a Label with white
 * text on a fixed dark background. Construction fails unless the url is non-empty and at least one
 * text survives filtering. Area names are stored as given and may be null. Equality and hash cover
 * the labels, the url and the area names.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Lemg1 implements Serializable {

    private static final long serialVersionUID = 8645663786800548068L;
    /**
     * Color.parseColor parses this for every label's background, so it must stay a valid color
     * string or construction throws.
     */
    private static final String COLOR_LEVEL4 = "#120F1A";

    private final List<Label> mLabels;
    private final String mUrl;
    private final List<String> mAreaNames;

    public Lemg1(List<String> texts, String url, List<String> areaNames) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not null or empty");
        }

        List<Label> labels = new ArrayList<>();
        // Null and empty entries are skipped here because Label's constructor would throw on them.
        // For example, ["A", "", null] yields one label.
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                Label label = new Label(text, Color.WHITE, Color.parseColor(COLOR_LEVEL4));

                labels.add(label);
            }
        }

        // Reached with zero labels when texts is empty or when every entry is null or empty.
        if (labels.isEmpty()) {
            throw new IllegalArgumentException("all text in texts is empty");
        }

        mLabels = labels;
        mUrl = url;
        mAreaNames = areaNames;
    }

    public List<String> areaNames() {
        return mAreaNames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Lemg1 lemg1 = (Lemg1) o;

        if (!mLabels.equals(lemg1.mLabels)) return false;
        if (!mUrl.equals(lemg1.mUrl)) return false;
        return Objects.equals(mAreaNames, lemg1.mAreaNames);
    }

    @Override
    public int hashCode() {
        int result = mLabels.hashCode();
        result = 31 * result + mUrl.hashCode();
        result = 31 * result + (mAreaNames != null ? mAreaNames.hashCode() : 0);
        return result;
    }

    public List<Label> labels() {
        // Returns a fresh list on each call, so callers adding or removing entries do not change
        // this object.
        return new ArrayList<>(mLabels);
    }

    public Mode mode() {
        // Fixed to CRITICAL whatever the content, unlike Lemg2 and Lemg4, which take their mode as
        // an argument.
        return Mode.CRITICAL;
    }

    public String url() {
        return mUrl;
    }
}
