package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException

/** File operations on the downloaded theme's folders. */
class FileRepository {

    fun exists(path: String): Single<Boolean> = Single.fromCallable { File(path).exists() }

    fun createDirectory(path: String): Completable = Completable.fromAction {
        if (!File(path).isDirectory && !File(path).mkdirs()) throw IOException("Could not create $path")
    }

    /** Whether the volume of path (or of its nearest existing parent) has at least bytes free. */
    fun hasEnoughSpace(path: String, bytes: Long): Single<Boolean> = Single.fromCallable {
        var file: File? = File(path).absoluteFile
        while (file != null && !file.exists()) file = file.parentFile
        (file?.usableSpace ?: 0L) >= bytes
    }

    /** Empties the folder at path (it stays); a missing path is left as it is. */
    fun allocate(path: String): Completable = Completable.fromAction {
        File(path).listFiles()?.forEach { if (!it.deleteRecursively()) throw IOException("Could not delete $it") }
    }

    /** Deletes the file or folder at path with everything in it. */
    fun remove(path: String): Completable = Completable.fromAction {
        val file = File(path)
        if (file.exists() && !file.deleteRecursively()) throw IOException("Could not delete $path")
    }

    /** Moves from to to (to must not exist). */
    fun move(from: String, to: String): Completable = Completable.fromAction {
        if (!File(from).renameTo(File(to))) throw IOException("Could not move $from to $to")
    }
}
