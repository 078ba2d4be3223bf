// Stand-in for the rest of SQLDelight 1.x rxjava2-extensions (com.squareup.sqldelight:rxjava2-extensions,
// not served by any registry). The listener class it uses is in the tree (QueryListenerAndDisposable.kt);
// only the functions the app calls are here: asObservable, mapToList, mapToOneOrDefault.
package com.squareup.sqldelight.runtime.rx

import com.squareup.sqldelight.Query
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** Emits the query now and again each time its results change, on [scheduler]. */
fun <T : Any> Query<T>.asObservable(scheduler: Scheduler = Schedulers.io()): Observable<Query<T>> =
    Observable.create<Query<T>> { emitter ->
        val listener = QueryListenerAndDisposable(emitter, this)
        emitter.setDisposable(listener)
        addListener(listener)
        emitter.onNext(this)
    }.observeOn(scheduler)

fun <T : Any> Observable<Query<T>>.mapToList(): Observable<List<T>> = map { it.executeAsList() }

fun <T : Any> Observable<Query<T>>.mapToOneOrDefault(defaultValue: T): Observable<T> =
    map { it.executeAsOneOrNull() ?: defaultValue }
