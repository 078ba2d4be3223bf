/*
 * API error exception whose status code is the parsed YjvoiceApiError's code(), keeping the
 * original exception as its cause.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apierror.YjvoiceApiError

import jp.co.weltalin.android.yjvoice2.internal.apicaller.NetworkException

class Yjvoice2ApiException(yjvoice2ApiError: YjvoiceApiError, cause: Throwable?) :
  NetworkException(yjvoice2ApiError.code(), cause)
