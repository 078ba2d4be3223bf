package jp.co.weltalin.android.yjtop.infrastructure.datastore

/** Makes a dependency when it is first needed. */
fun interface DependencyProvider<T> {
    fun get(): T
}
