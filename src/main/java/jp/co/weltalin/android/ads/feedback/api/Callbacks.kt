package jp.co.weltalin.android.ads.feedback.api

/** Login status answer: code is the HTTP status; onError() without one is a failed connection. */
interface LoginStatusCallback {
    fun onSuccess(code: Int?, status: LoginStatus?)
    fun onError(code: Int?)
    fun onError()
}

/** The block request's answer; onCancel is a failed connection. */
interface ResultApiCallback {
    fun onSuccess(code: Int?)
    fun onCancel()
    fun onError(code: Int?)
}

/** The survey answer's result; onCancel is a failed connection. */
interface ApiCallback {
    fun onSuccess(code: Int?)
    fun onCancel()
    fun onError(code: Int?)
}

/** The user's state as the feedback server sees it. */
class LoginStatus(val isLogin: Boolean?, val isNonLogin: Boolean?)

/** A survey answer: the index of the chosen item. */
class FeedbackRequest(val answer: Int)
