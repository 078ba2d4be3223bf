package jp.co.weltalin.android.yjtop.ads

/**
 * The ad units the ad retriever knows from the start. The app's slots register their own units
 * (AdRetriever.registerAdUnits), so none is fixed here.
 */
class AdParamsProvider {
    companion object {
        @JvmStatic
        fun adUnitIds(): List<String> = emptyList()
    }
}
