/*
 * Tracks a dated reading mission: the ids of content read and a done flag, with Jackson JSON
 * conversion for storage. copyAndSave makes an updated copy and saves it through the preference,
 * so callers should keep the returned instance. The number of ids is the score. getStep turns a
 * score into a ranked Step carrying a Progress value.
 */
package jp.co.weltalin.android.yjtop.domain.model.coupon

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PointActivityPreference

data class PointActivity @JsonCreator constructor(
        @JsonProperty("date") val date: String,
        @JsonProperty("readingArticleContentIds") val readingArticleContentIds: List<String> = emptyList(),
        @JsonProperty("done") val isDone: Boolean = false
) {
    companion object {
        const val MISSION_ACHIEVEMENT_SCORE = 3

        fun fromJson(jsonString: String): PointActivity {
            return ObjectMapper()
                    .readValue(jsonString, object : TypeReference<PointActivity>() {})
        }
    }

    /**
     * Passing null leaves that part unchanged. The add runs before the remove and duplicates are
     * not checked: from [a, b], adding a and removing a gives [b, a].
     */
    fun copyAndSave(
            preference: PointActivityPreference,
            addedArticleContentId: String? = null,
            removedArticleContentId: String? = null,
            done: Boolean? = null
    ): PointActivity {
        val added = readingArticleContentIds.toMutableList()
        if (addedArticleContentId != null) added.add(addedArticleContentId)
        if (removedArticleContentId != null) added.remove(removedArticleContentId)
        // The copy is saved before it is returned, and this instance stays as it was.
        return this.copy(readingArticleContentIds = added, isDone = done ?: this.isDone)
                .also(preference::save)
    }

    /**
     * Steps sort by order alone (Step0 < Step1 < Step2 < Achieved), while data-class equality also
     * compares progress.
     */
    sealed class Step : Comparable<Step> {
        abstract val order: Int
        abstract val progress: Progress

        override fun compareTo(other: Step): Int {
            return order.compareTo(other.order)
        }

        object Step0 : Step() {
            override val order: Int = 0
            override val progress: Progress = Progress.STAY
        }

        data class Step1(override val progress: Progress) : Step() {
            override val order: Int = 1
        }

        data class Step2(override val progress: Progress) : Step() {
            override val order: Int = 2
        }

        data class Achieved(override val progress: Progress) : Step() {
            override val order: Int = MISSION_ACHIEVEMENT_SCORE
        }

        companion object {
            /**
             * The branches are checked in order: 1 and 2 first, then threshold and above. With
             * threshold 3, a value of 0 or below gives Step0, and 5 gives Achieved.
             */
            internal fun from(
                    value: Int,
                    threshold: Int,
                    progress: Progress) = when (value) {
                1 -> Step1(progress)
                2 -> Step2(progress)
                in threshold..Int.MAX_VALUE -> Achieved(progress)
                else -> Step0
            }
        }

        enum class Progress {
            ADVANCED, PENDING, STAY
        }
    }

    @get:JsonIgnore
    val score: Int get() = readingArticleContentIds.size

    /**
     * @param score the score to evaluate; the current activity's score when null.
     * @param progress the progress state passed to the resulting step.
     */
    fun getStep(
            score: Int? = null,
            progress: Step.Progress = Step.Progress.STAY): Step {
        // For example, a score of 2 with the default progress yields Step2(STAY).
        return Step.from(
                value = score ?: this.score,
                threshold = MISSION_ACHIEVEMENT_SCORE,
                progress = progress
        )
    }

    @get:JsonIgnore
    val isAchieved: Boolean get() = score >= MISSION_ACHIEVEMENT_SCORE

    fun toJson(): String = ObjectMapper().writeValueAsString(this)
}
