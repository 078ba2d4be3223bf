package jp.co.weltalin.storevisit.encipher

/**
 * The one error SVHaasEncipher reports: any failure of decoding, encoding or validation, with the
 * failure as its cause.
 */
class SVEncipherError(cause: Throwable? = null) : Exception(cause)
