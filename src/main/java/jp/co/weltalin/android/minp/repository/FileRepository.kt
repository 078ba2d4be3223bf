package jp.co.weltalin.android.minp.repository

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * File operations on the mini-program packages.
 */
class FileRepository {
    fun exist(path: String): Single<Boolean> = Single.fromCallable { File(path).exists() }

    /** Deletes the file or directory tree; fails with [IOException] when something stays. */
    fun delete(path: String): Completable = Completable.fromAction {
        val file = File(path)
        if (file.exists() && !file.deleteRecursively()) throw IOException("Could not delete $path")
    }

    fun createDirectory(path: String): Completable = Completable.fromAction {
        val dir = File(path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Could not create $path")
    }

    /** Whether the volume holding path has at least bytes free. */
    fun checkAvailableSpace(path: String, bytes: Long): Single<Boolean> =
        Single.fromCallable { File(path).usableSpace >= bytes }
}
