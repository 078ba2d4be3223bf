package jp.co.weltalin.android.yjvoice2.internal.recorder

/** The platform recorder refused: errorCode is AudioRecord's (negative) error code. */
class AudioRecordException(val errorCode: Int) : RuntimeException("AudioRecord error $errorCode")
