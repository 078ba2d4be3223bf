/*
 * Maps integer codes to tutorial pattern variants, with a fallback for unknown codes.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class TutorialLocationRequestPattern(
        val value: Int
) {
    TUTORIAL_PATTERN_CONTROL(0),
    TUTORIAL_PATTERN_TEST_1(1),
    TUTORIAL_PATTERN_TEST_2(2);

    companion object {
        /**
         * Returns the entry whose value matches; an unknown code such as 7 falls back to
         * TUTORIAL_PATTERN_CONTROL.
         */
        fun create(value: Int): TutorialLocationRequestPattern {
            return values().find { it.value == value } ?: TUTORIAL_PATTERN_CONTROL
        }
    }
}
