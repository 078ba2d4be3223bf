/*
 * Defines two experiment buckets whose Bucket getters forward to a BucketInfo built in the
 * constructor, so both constants share one experiment id and title resource and differ only in
 * bucket value and description.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;

public enum PopupFeedbackBucket implements Bucket {

    CONTROL("A317", R.string.popup_feedback_bucket_control),
    NEGATIVE("A318", R.string.popup_feedback_bucket_negative);

    /**
     * Built once per constant when the enum loads; the getters read nothing else.
     */
    private final BucketInfo delegate;

    PopupFeedbackBucket(String bucketValue, int descriptionResId) {
        // Every constant passes the same experiment id, title resource and trailing false, so only
        // the bucket value and description vary.
        delegate = new BucketInfo(
                "mfn_28712",
                bucketValue,
                R.string.popup_feedback_bucket_title,
                descriptionResId,
                false);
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
