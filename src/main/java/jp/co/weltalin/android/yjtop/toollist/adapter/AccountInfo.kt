package jp.co.weltalin.android.yjtop.toollist.adapter

/** The user the tool list's account row shows. */
data class AccountInfo(val name: String, val imageUrl: String, val isLoggedIn: Boolean) {
    companion object {
        @JvmStatic
        fun empty() = AccountInfo("", "", false)
    }
}
