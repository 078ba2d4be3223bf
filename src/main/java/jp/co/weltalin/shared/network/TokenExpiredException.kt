package jp.co.weltalin.shared.network

import java.io.IOException

/**
 * トークンの期限切れを示す例外
 */
class TokenExpiredException(
    message: String,
    cause: Throwable,
) : IOException(message, cause)
