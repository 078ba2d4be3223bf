package jp.co.weltalin.android.yjvoice2.recognizer.config

/** The recognition grammar the server uses; value is sent in the recognize request. */
enum class RecognizeDomain(val value: String) {
    VoiceSearch("search"),
    Dialogue("dialogue"),
    Carnavi("carnavi"),
}
