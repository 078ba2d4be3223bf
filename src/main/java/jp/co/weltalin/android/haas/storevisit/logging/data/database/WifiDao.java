/*
 * Declares queries, inserts and deletes for WifiTable rows; results come back as LiveData, through
 * a Continuation for suspending callers, or directly from blocking calls.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface WifiDao {

    LiveData<List<WifiTable>> find(List<Long> historyIds);

    LiveData<List<WifiTable>> find2(long historyId);

    Object find(long historyId, Continuation<? super List<WifiTable>> continuation);

    Object findFromHistoryId(long historyId, Continuation<? super List<WifiTable>> continuation);

    List<WifiTable> findAll();

    List<WifiTable> findLatestAll();

    LiveData<List<WifiTable>> findLatestAllObservable();

    LiveData<Long> findLatestTimestampObservable();

    void deleteAll();

    /**
     * Blocking single insert that returns a long, whereas insertAll suspends and returns Unit.
     */
    long insert(WifiTable data);

    Object insertAll(WifiTable[] data, Continuation<? super Unit> continuation);

    void delete(WifiTable data);
}
