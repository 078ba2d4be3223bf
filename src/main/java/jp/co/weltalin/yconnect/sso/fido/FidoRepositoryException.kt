package jp.co.weltalin.yconnect.sso.fido

/**
 * FidoRepositoryの処理で発生した例外
 */
class FidoRepositoryException(val error: FidoRepositoryError): Exception()
