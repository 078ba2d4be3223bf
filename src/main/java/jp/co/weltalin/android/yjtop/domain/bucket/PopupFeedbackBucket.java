package jp.co.weltalin.android.yjtop.domain.bucket;

import jp.co.weltalin.android.yjtop.domain.R;
import experiment.ExperimentBucket;

/**
 * Each constant forwards every ExperimentBucket call to its own SimpleExperimentBucket.
 */
public enum PopupFeedbackBucket implements ExperimentBucket {

    CONTROL("A317", R.string.popup_feedback_bucket_control),
    NEGATIVE("A318", R.string.popup_feedback_bucket_negative);

    private final SimpleExperimentBucket delegate;

    PopupFeedbackBucket(String bucketValue, int descriptionResId) {
        // Name and title are fixed here, so both constants share one experiment and differ only in
        // bucket value and description.
        delegate = new SimpleExperimentBucket(
                "mfn_28712",
                bucketValue,
                R.string.popup_feedback_bucket_title,
                descriptionResId,
                false);
    }

    @Override
    public String getExperimentName() {
        return delegate.getExperimentName();
    }

    @Override
    public String getBucketValue() {
        return delegate.getBucketValue();
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }
}
