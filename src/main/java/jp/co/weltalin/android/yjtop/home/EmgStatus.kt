package jp.co.weltalin.android.yjtop.home

/** Whether the home shows an emergency notice now (set by the home's promotions; the search screen then shows no ranking). */
object EmgStatus {
    @Volatile
    private var showing = false

    @JvmStatic
    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    @JvmStatic
    fun isEmergency(): Boolean = showing
}
