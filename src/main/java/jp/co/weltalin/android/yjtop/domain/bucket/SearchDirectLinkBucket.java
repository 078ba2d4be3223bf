/*
 * Models the buckets of one search direct link experiment: each of the eight constants wraps a
 * BucketInfo that shares the experiment id "mfn_20219" and a common name resource, and every
 * Bucket method forwards to that delegate.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum SearchDirectLinkBucket implements Bucket {
    A251("A251", R.string.search_direct_link_bucket_a251),
    A252("A252", R.string.search_direct_link_bucket_a252),
    A253("A253", R.string.search_direct_link_bucket_a253),
    A254("A254", R.string.search_direct_link_bucket_a254),
    A255("A255", R.string.search_direct_link_bucket_a255),
    A256("A256", R.string.search_direct_link_bucket_a256),
    A257("A257", R.string.search_direct_link_bucket_a257),
    A258("A258", R.string.search_direct_link_bucket_a258);

    private final BucketInfo delegate;

    /**
     * Only the code and title resource vary per constant, so all eight buckets report the same
     * experiment id and differ by bucket id.
     */
    SearchDirectLinkBucket(String code, int titleResId) {
        // 16 and null are the default-argument mask and marker of the delegate's constructor
        this.delegate = new BucketInfo("mfn_20219", code, R.string.search_direct_link_bucket_name, titleResId);
    }

    @Override
    public String getExperimentId() {
        return delegate.getExperimentId();
    }

    @Override
    public String getBucketId() {
        return delegate.getBucketId();
    }

    @Override
    public boolean getShouldFetch() {
        return delegate.getShouldFetch();
    }
}
