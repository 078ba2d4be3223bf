/*
 * Serializable migration settings whose constructor swaps invalid numbers and null or empty text
 * for built-in defaults, so every property is always usable.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import java.io.Serializable

class BookmarkMigrationInfo(
    phase: Int,
    words: String?,
    step: Int,
    stepWords: String?
) : Serializable {

    /**
     * Phase must be positive, so 0 or -1 becomes 3.
     */
    val phase = if (phase <= 0) PHASE else phase
    val words = if (words == null || words.isEmpty()) WORDS else words

    /**
     * Unlike phase, zero is a valid step, and only negatives fall back to 0.
     */
    val step = if (step < 0) STEP else step
    val stepWords = if (stepWords == null || stepWords.isEmpty()) STEP_WORDS else stepWords

    // Default constructor
    constructor() : this(PHASE, WORDS, STEP, STEP_WORDS)

    /**
     * Steps 2 and above return true, while the default step 0 returns false.
     */
    fun isEOLYidSync(): Boolean {
        return step >= 2
    }

    companion object {
        private const val PHASE = 3
        private const val WORDS = "より確実にデータを守るため、\n今後お気に入りはIDへの保存が必須になります"
        private const val STEP = 0
        private const val STEP_WORDS = "ログイン後に保存すると、これまでの\nお気に入りを引き続きご利用いただけます"
    }
}
