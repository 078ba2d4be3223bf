/*
 * Declares one suspending lookup whose Long result arrives through the continuation.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository;

import kotlin.coroutines.Continuation;

public interface HistoryDataSource {

    Object getOldestUnsentHistoryTime(Continuation<? super Long> $continuation);

}
