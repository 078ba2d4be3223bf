/*
 * Enumerates five variants of one experiment as Bucket values: a non-target entry, a control, and
 * three test variants with their own name resources. Each wraps a BucketInfo with a shared
 * experiment string and domain resource, and the getters forward to it.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum SearchSuggestBucketFeatural implements Bucket {

    /**
     * Only this constant passes an empty id string; the other four use A121 through A124.
     */
    NON_TARGET(
        "",
        R.string.ab_non_target
    ),

    CONTROL(
        "A121",
        R.string.ab_control
    ),

    ORIGINAL(
        "A122",
        R.string.ab_domain_search_suggest2_orig
    ),

    DEMOGRA(
        "A123",
        R.string.ab_domain_search_suggest2_demogra
    ),

    POSITION(
        "A124",
        R.string.ab_domain_search_suggest2_position
    ),

    ;

    private final BucketInfo delegate;

    SearchSuggestBucketFeatural(String delegate, int nameResId) {
        this.delegate = new BucketInfo(
            "mfn_7382",
            delegate,
            R.string.ab_domain_search_suggest3,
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
