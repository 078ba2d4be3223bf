/*
 * Lists two variants, each holding a short bucket id string. Unlike the other enums here, it
 * neither implements Bucket nor wraps a BucketInfo.
 */
package jp.co.weltalin.android.yjtop.domain.bucket;

public enum TutorialNotificationRequestBucket {

    CONTROL(
        "ctrl"
    ),

    NEGATIVE(
        "ngtv"
    ),

    ;

    private final String bucketId;

    TutorialNotificationRequestBucket(String bucketId) {
        this.bucketId = bucketId;
    }

    public final String getBucketId() {
        return this.bucketId;
    }
}
