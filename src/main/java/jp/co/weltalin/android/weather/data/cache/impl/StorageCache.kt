/*
 * A disk cache that stores each value with Java serialization in its own file under the data
 * directory, named by its URL-encoded key, and keeps an index of key, byte size, lifetime and
 * timestamp in a text file. setUp loads that index into a byte-sized LruCache, and put, get and
 * remove wait on it first. All index changes and file reads and writes go through one Mutex.
 * Evicting or removing an index entry deletes the data file in a later coroutine and schedules a
 * delayed index rewrite, which is written to a journal and then moved over the index file.
 */
package jp.co.weltalin.android.weather.data.cache.impl

import androidx.collection.LruCache
import jp.co.weltalin.android.weather.core.common.logger.AppLogger
import jp.co.weltalin.android.weather.data.cache.Cache
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ストレージキャッシュ
 *
 * キーと長さのピックアップをインデックスで行う。
 *
 * - 期限切れ値は、get, put の初めに一括削除。
 *
 * 処理：
 * - get
 *   - インデックスにキーがないなら終了
 *   - データを読み込み
 * - put
 *   - データ保存
 *   - インデックス追加
 * - remove
 *   - インデックス削除
 *   - (データ削除は保留)
 *
 *
 * [cacheDirectory]
 *      [index] : 最新のインデックスキャッシュ
 *      [index.journal] : インデックスキャッシュの書き込み用
 *      [data] : キャッシュ本体
 */
class StorageCache(
    private val cacheDirectory: File,
    private val version: Int,
    maxCacheSize: Int = 10 * 1024 * 1024,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : Cache {

    /**
     * Runs setUp, the delayed index writes and the file deletions started by evictions.
     */
    private val scope = CoroutineScope(dispatcher)
    /**
     * Not reentrant, so code already holding it must never call withLock again; onDeleteEntry
     * launches a coroutine for this reason.
     */
    private val lock = Mutex()

    private val dataDirectory = File(cacheDirectory, "data")
    /**
     * Entries are sized by their serialized byte count, so the default maxCacheSize is a 10 MiB
     * budget.
     */
    private val indexCache = IndexLruCache(maxCacheSize, this)

    @Volatile
    private var writeJob: Job? = null

    /**
     * Cleared by the setUp job itself when it ends; callers join it while it is still set.
     */
    @Volatile
    private var setUpJob: Job? = null

    /**
     * If this is never called, the index starts empty and files saved earlier are not found. The
     * steps run in order under the lock: pruneIndex needs the loaded map, and only the pruned map
     * is copied into indexCache.
     */
    fun setUp() {
        setUpJob = scope.launch {
            lock.withLock {
                try {
                    ensureDirectories()
                    val map = loadIndex()
                    pruneIndex(map)
                    populateIndex(map)
                } catch (e: IOException) {
                    AppLogger.logger.error(e)
                }
            }
            setUpJob = null
        }
    }

    /**
     * Serialization runs outside the lock. The data file is written before its index entry, so the
     * index never names a file that was not written yet.
     */
    override suspend fun <T> put(key: String, value: T, lifetime: Duration) {
        setUpJob?.join()
        removeExpiredIndex()
        val escapedKey = encodeKey(key)
        try {
            val byteArray = serialize(value)
            lock.withLock {
                writeToFile(escapedKey, byteArray)
                indexCache.put(escapedKey, CacheEntry(byteArray.size, lifetime))
            }
            writeIndex()
        } catch (e: NotSerializableException) {
            throw e
        } catch (e: IOException) {
            AppLogger.logger.error(e)
        }
    }

    override suspend fun <T> get(key: String, lifetime: Duration?): T? {
        setUpJob?.join()
        removeExpiredIndex()
        val escapedKey = encodeKey(key)
        // This applies the lifetime stored with the entry; the optional lifetime argument adds a
        // second, caller-side limit.
        val entry = getIndexWithCheckLifetime(escapedKey) ?: return null
        if (lifetime != null && entry.isExpired(lifetime)) {
            return null
        }

        return try {
            fromByteArray<T>(readFromFile(escapedKey))
        } catch (e: IOException) {
            // Removing the key fires entryRemoved, which also deletes the unreadable file.
            lock.withLock {
                indexCache.remove(escapedKey)
            }
            AppLogger.logger.info(e)
            null
        }
    }

    override suspend fun remove(key: String) {
        setUpJob?.join()
        val escapedKey = encodeKey(key)
        // Only the index entry is dropped here; the data file is deleted later through
        // entryRemoved and onDeleteEntry.
        lock.withLock {
            indexCache.remove(escapedKey)
        }
    }

    private fun loadIndex(): MutableMap<String, CacheEntry<Int>> {
        return try {
            readIndexFile()
        } catch (e: Exception) {
            AppLogger.logger.error(e)
            // A damaged or outdated index discards the whole cache directory, and the cache starts
            // empty.
            try { cacheDirectory.deleteRecursively() } catch (e: CancellationException) { throw e } catch (e: Exception) { }
            ensureDirectories()
            mutableMapOf()
        }
    }

    /**
     * Expected layout: "StorageCache", the version, the entry count, then that many lines of
     * key/size/lifetimeMs/timestamp. Because keys are URL-encoded, a key "a/b" is stored as
     * "a%2Fb" and still splits into exactly 4 fields.
     */
    private fun readIndexFile(): MutableMap<String, CacheEntry<Int>> {
        val file = File(cacheDirectory, "index")
        if (!file.exists()) return mutableMapOf()

        val lines = BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { reader ->
            val key = reader.readLine()
            val version = reader.readLine()?.toIntOrNull()
            val count = reader.readLine()?.toIntOrNull()
            val lines = reader.readLines()
            // A header count of 3 followed by only 2 lines fails here, which is how a truncated
            // index is detected.
            if ((key != "StorageCache") || (count == null) || (lines.size != count)) {
                throw IOException("invalid index file")
            }
            if ((version == null) || (version != this.version)) {
                throw IOException("version mismatch")
            }
            lines
        }

        val map = mutableMapOf<String, CacheEntry<Int>>()
        lines.forEach {
            val splits = it.split("/")
            if (splits.size != 4) throw IOException("index file format error $it")
            val newKey = splits[0]
            val size = splits[1].toIntOrNull()
            val lifetime = splits[2].toLongOrNull()?.toDuration(DurationUnit.MILLISECONDS)
            val timestamp = splits[3].toLongOrNull()
            if ((size == null) || (lifetime == null) || (timestamp == null)) {
                throw IOException("index file format error $it")
            }
            map[newKey] = CacheEntry(size, lifetime, timestamp)
        }
        return map
    }

    private fun pruneIndex(indexMap: MutableMap<String, CacheEntry<Int>>) {
        /* 期限切れを削除 */
        indexMap.filter { it.value.isExpired() }.forEach { (key, _) ->
            removeEntryFiles(key)
        }

        /* ファイル整理 */
        deleteFile(File(cacheDirectory, "index.journal"))
        // The listing is taken after the expired files are deleted, so it does not include them.
        // The last step below then drops their keys because their files are gone.
        val files = dataDirectory.listFiles() ?: return

        /* ジャーナルファイルを削除 */
        files.forEach {
            if (it.name.endsWith(".journal")) {
                deleteFile(it)
            }
        }

        /* 対応するキーがないファイルを削除 */
        files.filter { !indexMap.keys.contains(it.name) }.forEach { it.delete() }

        /* ファイルのないキーを削除 */
        indexMap.keys.filter { !File(dataDirectory, it).exists() }.forEach { indexMap.remove(it) }
    }

    /**
     * Failure is only logged, so cleanup keeps going past files that cannot be deleted.
     */
    private fun deleteFile(file: File) {
        if (!file.exists()) return
        if (!file.delete()) {
            AppLogger.logger.warn("delete file failed: %s", file)
        }
    }

    private suspend fun removeExpiredIndex() {
        // Each removal below fires onDeleteEntry, which deletes the file and schedules an index
        // rewrite.
        val snapshot = indexCache.snapshot()
        lock.withLock {
            snapshot.entries.forEach {
                if (it.value.isExpired()) {
                    indexCache.remove(it.key)
                }
            }
        }
    }

    /**
     * It is called from entryRemoved, often while the lock is held, so the file deletion is
     * launched rather than run inline. The containsKey check keeps the file if a put re-added the
     * key before the coroutine ran, because the file then holds the new value.
     */
    private fun onDeleteEntry(key: String) {
        scope.launch {
            lock.withLock {
                if (!indexCache.snapshot().containsKey(key)) {
                    removeEntryFiles(key)
                }
            }
        }
        writeIndex()
    }

    private fun removeEntryFiles(key: String) {
        deleteFile(File(dataDirectory, "$key.journal"))
        deleteFile(File(dataDirectory, key))

    }

    /**
     * Makes keys safe as file names and as index fields; for example "a b/c" becomes "a+b%2Fc".
     */
    private fun encodeKey(key: String) = URLEncoder.encode(key, "UTF-8")

    private fun ensureDirectories() {
        ensureDirectory(cacheDirectory)
        ensureDirectory(dataDirectory)
    }

    private fun ensureDirectory(dir: File) {
        try {
            if (dir.isDirectory) return
            // A plain file at the directory path is deleted so that mkdirs can create the
            // directory there.
            if (dir.exists()) {
                dir.delete()
            }
            dir.mkdirs()
        } catch (e: IOException) {
            AppLogger.logger.error(e)
        }
    }

    private fun populateIndex(indexMap: Map<String, CacheEntry<Int>>) {
        indexMap.forEach {
            indexCache.put(it.key, it.value)
        }
    }

    private fun writeIndex() {
        // Every call cancels the pending write, so a burst of puts within 100 ms produces one
        // index write.
        writeJob?.cancel()
        writeJob = scope.launch  {
            /* 小刻みな書き込み防止の為、遅延書き込み */
            delay(100)
            // Cleared before the write starts, so a later call schedules a new write instead of
            // cancelling the one in progress.
            writeJob = null
            lock.withLock {
                try {
                    writeIndexFile()
                } catch (e: IOException) {
                    AppLogger.logger.error(e)
                }
            }
        }
    }

    private fun writeIndexFile() {
        ensureDirectories()
        val writeFile = File(cacheDirectory, "index.journal")
        deleteFile(writeFile)

        // The LruCache snapshot is ordered from least to most recently used, and populateIndex
        // reinserts entries in that order, so recency survives a restart.
        val snapshot = indexCache.snapshot()
        BufferedWriter(OutputStreamWriter(FileOutputStream(writeFile), Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { writer ->
            // ヘッダ
            writer.write("StorageCache")
            writer.newLine()
            writer.write(version.toString())
            writer.newLine()
            writer.write(snapshot.size.toString())
            writer.newLine()

            // 内容
            snapshot.forEach { (key, value) ->
                writeIndexEntry(writer, key, value)
            }
        }

        // 変更終了
        val commitFile = File(cacheDirectory, "index")
        // A half-written journal never replaces the index; pruneIndex deletes any leftover journal
        // at the next setUp.
        moveFile(writeFile, commitFile)
    }

    private fun writeIndexEntry(writer: BufferedWriter, key: String, value: CacheEntry<Int>) {
        writer.write(key)
        writer.write("/")
        writer.write(value.size.toString())
        writer.write("/")
        writer.write(value.lifetime.inWholeMilliseconds.toString())
        writer.write("/")
        writer.write(value.timestamp.toString())
        writer.newLine()
    }

    /**
     * Same journal-then-move scheme as the index, so an interrupted write leaves only a .journal
     * file, which setUp removes.
     */
    private fun writeToFile(key: String, byteArray: ByteArray) {
        run {
            ensureDirectories()
            val writeFile = File(dataDirectory, "$key.journal")
            if (writeFile.exists()) {
                writeFile.delete()
            }
            writeFile.writeBytes(byteArray)
            val commitFile = File(dataDirectory, key)
            moveFile(writeFile, commitFile)
        }
    }

    private suspend fun readFromFile(key: String) : ByteArray {
        lock.withLock {
            // A missing file throws FileNotFoundException, an IOException, so get drops the key.
            return File(dataDirectory, key).readBytes()
        }
    }

    suspend fun getIndexWithCheckLifetime(key: String): CacheEntry<Int>? {
        return lock.withLock {
            // LruCache.get also marks the key as most recently used, which changes eviction order.
            val entry = indexCache.get(key) ?: return null /* キーがない場合 */
            if (entry.isExpired()) {
                indexCache.remove(key) // 期限切れを削除
                null
            } else {
                entry
            }
        }
    }

    private fun <T> serialize(value: T): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        ObjectOutputStream(byteArrayOutputStream).use {
            // Values must be Serializable. A null value is stored, but reading it back returns
            // null, just like a miss.
            it.writeObject(value)
            it.flush()
        }
        return byteArrayOutputStream.toByteArray()
    }

    private fun <T> fromByteArray(byteArray: ByteArray): T {
        ObjectInputStream(ByteArrayInputStream(byteArray)).use {
            @Suppress("UNCHECKED_CAST")
            return it.readObject() as T
        }
    }

    private fun moveFile(from: File, to: File) {
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    /**
     * A value larger than maxCacheSize is evicted right after its put, and its file is deleted.
     */
    private class IndexLruCache(maxSize: Int, private val cache: StorageCache) : LruCache<String, CacheEntry<Int>>(maxSize) {

        override fun sizeOf(key: String, value: CacheEntry<Int>) = value.size ?: 0

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry<Int>, newValue: CacheEntry<Int>?) {
            // newValue is null only for eviction or removal; a put that replaces a key keeps the
            // file, since the new bytes were already written to the same name.
            if (newValue == null) {
                cache.onDeleteEntry(key)
            }
        }
    }

    companion object
}
