/*
 * Pairs a tool id with a selection flag, built from a ToolList or as already selected, and toggle
 * returns a changed copy instead of mutating. It is Parcelable by hand, so writeToParcel and
 * ToolCreator must keep the same field order: the id, then the flag as an int.
 */
package jp.co.weltalin.android.yjtop.toollist.model

import android.os.Parcel
import android.os.Parcelable

import jp.co.weltalin.android.yjtop.domain.model.tool.ToolList

import jp.co.weltalin.android.yjtop.toollist.isToolSelected

data class SelectableTool(
    val id: String,
    val isSelected: Boolean
) : Parcelable {

    fun toggle() = copy(isSelected = !isSelected)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeInt(if (isSelected) 1 else 0)
    }

    companion object Factory {
        fun fromToolList(toolList: ToolList): SelectableTool {
            return SelectableTool(
                toolList.id,
                toolList.isToolSelected()
            )
        }

        fun ofSelected(id: String): SelectableTool {
            return SelectableTool(id, true)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SelectableTool> = ToolCreator()
    }

    class ToolCreator : Parcelable.Creator<SelectableTool> {
        override fun createFromParcel(parcel: Parcel): SelectableTool {
            return SelectableTool(
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SelectableTool?> = arrayOfNulls(size)
    }
}
