/*
 * Bridges a SQLDelight query to an RxJava emitter: each change notification pushes the query
 * itself to the emitter, and disposing unregisters the listener, with the inherited AtomicBoolean
 * recording the disposed state.
 */
package com.squareup.sqldelight.runtime.rx

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import com.squareup.sqldelight.Query

internal class QueryListenerAndDisposable<T : Any>(
  private val emitter: ObservableEmitter<Query<T>>,
  query: Query<out T>
) : AtomicBoolean(), Query.Listener, Disposable {

  @Suppress("UNCHECKED_CAST")
  private val query: Query<T> = query as Query<T>

  override fun dispose() {
    // compareAndSet flips false to true only once, so removeListener runs a single time even if
    // dispose is called repeatedly or from several threads.
    if (compareAndSet(false, true)) {
      query.removeListener(this)
    }
  }

  override fun isDisposed(): Boolean {
    return get()
  }

  override fun queryResultsChanged() {
    emitter.onNext(query)
  }
}
