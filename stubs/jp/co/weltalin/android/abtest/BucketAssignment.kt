// Stand-in for the experiment assignment service (which bucket of each A/B experiment this user is in; it comes
// from outside the tree): the assignment is read from the setting `bucket.assign`, "EXPERIMENT_ID=BUCKET_ID,...".
package jp.co.weltalin.android.abtest

object BucketAssignment {

    /** The bucket id given for each experiment id; empty when the setting is unset. */
    fun assigned(): Map<String, String> = System.getProperty("bucket.assign").orEmpty().split(',')
        .map { it.split('=', limit = 2) }
        .filter { it.size == 2 && it[0].isNotBlank() }
        .associate { it[0].trim() to it[1].trim() }
}
