package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition

/** The session the server opened; termId identifies this terminal in later sessions. */
class RecognizeResult(val sessionId: String, val termId: String?)
