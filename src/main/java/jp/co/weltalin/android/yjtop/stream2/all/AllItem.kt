package jp.co.weltalin.android.yjtop.stream2.all

/** A row kind of the all tab by its width on a list of two columns: across the list, or on one column. */
sealed class AllItem {
    class Full : AllItem()
    class Half : AllItem()
}
