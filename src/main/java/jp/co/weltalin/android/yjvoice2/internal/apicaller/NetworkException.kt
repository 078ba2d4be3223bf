package jp.co.weltalin.android.yjvoice2.internal.apicaller

/**
 * ネットワークエラーを伺わせる、クライアント内部で使用する情報を収めた例外クラス。
 *
 * [RecognizerException] と異なり、
 * [statusCode] を含むネットワークレベルの例外に関する情報を格納するために使用される
 */
open class NetworkException(open val statusCode: Int? = null, cause: Throwable? = null) : RuntimeException(cause)
