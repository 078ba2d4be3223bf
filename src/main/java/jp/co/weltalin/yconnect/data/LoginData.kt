package jp.co.weltalin.yconnect.data

/** The signed-in session: the current account and the ID token its login returned. */
data class LoginData(val yid: String, val idToken: String)
