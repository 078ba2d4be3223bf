/*
 * Defines the three buckets of one experiment. Each enum constant delegates Bucket to a BucketInfo
 * that combines the shared experiment id and name resource with the constant's own bucket id and
 * name resource.
 */
package jp.co.weltalin.android.yjtop.domain.bucket

import androidx.annotation.StringRes
import jp.co.weltalin.android.yjtop.domain.R

enum class ArticleReaction(
    bucketId: String,
    @StringRes bucketName: Int,
) : Bucket by BucketInfo(
    experimentId = "mfn_18959",
    bucketId = bucketId,
    experimentName = R.string.article_reaction_name,
    bucketName = bucketName
) {

    CONTROL(
        bucketId = "A235",
        bucketName = R.string.article_reaction_control
    ),
    TEST(
        bucketId = "A236",
        bucketName = R.string.article_reaction_test
    ),
    EXPANSION(
        bucketId = "A237",
        bucketName = R.string.article_reaction_expansion
    )
    ;

}
