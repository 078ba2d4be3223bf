package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * The bookmark database's files: what its backup needs (copies, listing, deleting, free space).
 * The database's rows are not here yet: the services that read them stay out of the build.
 */
class BookmarkRepository {

    fun existsDirectory(dir: String): Single<Boolean> = Single.fromCallable { File(dir).isDirectory }

    fun createDirectory(dir: String): Completable = Completable.fromAction {
        if (!File(dir).isDirectory && !File(dir).mkdirs()) throw IOException("Could not create $dir")
    }

    fun hasEnoughSpace(dir: String, bytes: Long): Single<Boolean> = Single.fromCallable { File(dir).usableSpace >= bytes }

    /** Copies file to dir/name, replacing an older copy. */
    fun copyFile(file: File, dir: String, name: String): Completable = Completable.fromAction {
        file.copyTo(File(dir, name), overwrite = true)
    }

    /** The paths of the files in dir. */
    fun getFileNames(dir: String): Single<List<String>> =
        Single.fromCallable { File(dir).listFiles()?.filter { it.isFile }?.map { it.path }.orEmpty() }

    fun deleteFile(path: String): Completable = Completable.fromAction {
        if (File(path).exists() && !File(path).delete()) throw IOException("Could not delete $path")
    }
}
