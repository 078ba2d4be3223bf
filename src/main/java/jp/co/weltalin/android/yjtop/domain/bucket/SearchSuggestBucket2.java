/*
 * Enumerates eleven variants of a second experiment as Bucket values: a non-target entry and ten
 * numbered buckets. Each wraps a BucketInfo with this enum's own experiment string and domain
 * resource, and the getters forward to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum SearchSuggestBucket2 implements Bucket {

    /**
     * Only this constant passes an empty id string. BUCKET1 through BUCKET10 use A139 through
     * A148, continuing directly after the range used in SearchSuggestBucket1.
     */
    NON_TARGET(
        "",
        R.string.ab_non_target
    ),

    BUCKET1(
        "A139",
        R.string.ab_bucket
    ),

    BUCKET2(
        "A140",
        R.string.ab_bucket2
    ),

    BUCKET3(
        "A141",
        R.string.ab_bucket3
    ),

    BUCKET4(
        "A142",
        R.string.ab_bucket4
    ),

    BUCKET5(
        "A143",
        R.string.ab_bucket5
    ),

    BUCKET6(
        "A144",
        R.string.ab_bucket6
    ),

    BUCKET7(
        "A145",
        R.string.ab_bucket7
    ),

    BUCKET8(
        "A146",
        R.string.ab_bucket8
    ),

    BUCKET9(
        "A147",
        R.string.ab_bucket9
    ),

    BUCKET10(
        "A148",
        R.string.ab_bucket10
    ),

    ;

    private final BucketInfo delegate;

    /**
     * The numbered name resources are shared with SearchSuggestBucket1, so only the experiment
     * string, domain resource and ids tell the two enums' constants apart.
     */
    SearchSuggestBucket2(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_8125",
            delegate,
            R.string.ab_domain_search_suggest2,
            nameResId
        );
    }

    @Override
    public String getExperimentId() {
        return this.delegate.getExperimentId();
    }

    @Override
    public String getBucketId() {
        return this.delegate.getBucketId();
    }

    @Override
    public boolean getShouldFetch() {
        return this.delegate.getShouldFetch();
    }
}
