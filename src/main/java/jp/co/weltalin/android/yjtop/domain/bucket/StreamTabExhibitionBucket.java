/*
 * Defines four variants of one experiment, each with a bucket code and a display-name resource,
 * and answers the Bucket interface by forwarding every call to a BucketInfo built per constant.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum StreamTabExhibitionBucket implements Bucket {
    CONTROL("A261", R.string.bucket_control),
    TEST1("A262", R.string.stream_tab_exhibition_test1),
    TEST2("A263", R.string.stream_tab_exhibition_test2),
    TEST3("A264", R.string.stream_tab_exhibition_test3),
    ;

    private final BucketInfo delegate;

    /**
     * Each constant gets the same experiment id and title resource; only code and nameRes differ
     * between constants.
     */
    StreamTabExhibitionBucket(String code, int nameRes) {
        // 16 marks the fifth argument as defaulted; the passed false is not used
        delegate = new BucketInfo("mfn_20816", code, R.string.stream_tab_exhibition_title, nameRes);
    }

    @Override
    public String getExperimentId() {
        return delegate.getExperimentId();
    }

    @Override
    public String getBucketId() {
        return delegate.getBucketId();
    }

    /**
     * The fetch decision is left entirely to BucketInfo; no constant overrides it.
     */
    @Override
    public boolean getShouldFetch() {
        return delegate.getShouldFetch();
    }
}
