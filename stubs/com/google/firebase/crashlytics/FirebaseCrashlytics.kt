// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by any registry):
// keeps the custom keys, log lines and recorded exceptions of this process in memory and sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    val customKeys: MutableMap<String, String> = linkedMapOf()
    val logs: MutableList<String> = mutableListOf()
    val recordedExceptions: MutableList<Throwable> = mutableListOf()

    fun setCustomKey(key: String, value: String) { customKeys[key] = value }
    fun setCustomKey(key: String, value: Int) { customKeys[key] = value.toString() }
    fun setCustomKey(key: String, value: Boolean) { customKeys[key] = value.toString() }
    fun log(message: String) { logs += message }
    fun recordException(throwable: Throwable) { recordedExceptions += throwable }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
