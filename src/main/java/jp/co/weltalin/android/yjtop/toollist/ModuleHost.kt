package jp.co.weltalin.android.yjtop.toollist

/** The tool list screen as its fragment sees it (the activity called it `ToolListProvider`). */
interface ModuleHost {
    fun requestLogin()

    /** The list loaded (the edit menu can open) or failed. */
    fun setEditEnabled(isEnable: Boolean)
}
