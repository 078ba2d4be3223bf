/*
 * Maps stored integer codes 0 to 2 onto tutorial patterns.
 */
package jp.co.weltalin.android.yjtop.domain.model

/**
 * チュートリアル画面の、パターン
 */
enum class TutorialTabEditPattern(val value: Int) {
    TUTORIAL_PATTERN_1(0),
    TUTORIAL_PATTERN_2(1),
    TUTORIAL_PATTERN_3(2);

    companion object {
        fun create(value: Int): TutorialTabEditPattern {
            // Unknown codes, such as 5, fall back to TUTORIAL_PATTERN_1 instead of failing.
            return values().firstOrNull { it.value == value } ?: TUTORIAL_PATTERN_1
        }
    }
}
