/*
 * Enumerates eleven variants of one experiment as Bucket values: a non-target entry and ten
 * numbered buckets. Each wraps a BucketInfo that shares one experiment string and domain resource,
 * and the Bucket getters forward to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum SearchSuggestBucket1 implements Bucket {

    /**
     * Only this constant passes an empty id string. The numbered constants use consecutive ids
     * from A129 through A138, one per BUCKETn.
     */
    NON_TARGET(
        "",
        R.string.ab_non_target
    ),

    BUCKET1(
        "A129",
        R.string.ab_bucket
    ),

    BUCKET2(
        "A130",
        R.string.ab_bucket2
    ),

    BUCKET3(
        "A131",
        R.string.ab_bucket3
    ),

    BUCKET4(
        "A132",
        R.string.ab_bucket4
    ),

    BUCKET5(
        "A133",
        R.string.ab_bucket5
    ),

    BUCKET6(
        "A134",
        R.string.ab_bucket6
    ),

    BUCKET7(
        "A135",
        R.string.ab_bucket7
    ),

    BUCKET8(
        "A136",
        R.string.ab_bucket8
    ),

    BUCKET9(
        "A137",
        R.string.ab_bucket9
    ),

    BUCKET10(
        "A138",
        R.string.ab_bucket10
    ),

    ;

    private final BucketInfo delegate;

    /**
     * The fixed experiment string and domain resource here differ from those in
     * SearchSuggestBucket2. As a result, constants with matching names in the two enums still
     * carry different experiment strings and ids.
     */
    SearchSuggestBucket1(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_8123",
            delegate,
            R.string.ab_domain_search_suggest,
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
