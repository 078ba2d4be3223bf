/*
 * Holds recognizer settings: Domain lists the recognition domains and maps each one onto a
 * RecognizeDomain.
 */
package jp.co.weltalin.android.voice.ui

import jp.co.weltalin.android.yjvoice2.recognizer.config.RecognizeDomain

class RecognizerParams() {
  enum class Domain {
    SEARCH,
    SEARCH_8K,
    TALK,
    TALK_8K,
    CARNAVI,
    CARNAVI_8K,
    ;

    /**
     * Each 8K variant maps to the same value as its base domain, so TALK_8K gives Dialogue.
     */
    fun toYjvoValue(): RecognizeDomain {
      return when (this) {
        SEARCH, SEARCH_8K -> RecognizeDomain.VoiceSearch
        TALK, TALK_8K -> RecognizeDomain.Dialogue
        CARNAVI, CARNAVI_8K -> RecognizeDomain.Carnavi
      }
    }
  }
}
