package jp.co.weltalin.android.yjtop.home

/** The home as its modules see it: which modules it shows now, as the modules' logs carry it. */
interface ModuleHost {
    fun moduleState(): Map<String, String>
}
