package jp.co.weltalin.android.yjtop.stream2

/** One row of a feed list: its view type and how it binds the holder made for that type. */
interface ListItem<VH> {

    fun viewType(): Int

    fun bind(viewHolder: VH)

    /** Rows that depend on where they stand are bound with their position. */
    fun bind(viewHolder: VH, position: Int) = bind(viewHolder)
}
