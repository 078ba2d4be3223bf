/*
 * Unpacks a zip entry by entry when the Completable is subscribed. Each entry's resolved path is
 * checked before anything is written, so no entry is written outside the destination directory.
 */
package jp.co.weltalin.android.minp.repository

import io.reactivex.Completable
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unpacks a downloaded package zip.
 */
class CompressRepository {
    /**
     * Unpacks zipDir/fileName into destDir. An entry that would land outside destDir fails the
     * whole unpacking with [IOException].
     */
    fun uncompress(zipDir: String, destDir: String, fileName: String): Completable = Completable.fromAction {
        // Made canonical so that the prefix check below compares fully resolved paths on both
        // sides.
        val dest = File(destDir).canonicalFile
        dest.mkdirs()
        ZipInputStream(File(zipDir, fileName).inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val file = File(dest, entry.name).canonicalFile
                // The trailing separator stops a sibling such as pkg2 from passing for pkg, and
                // rejects an entry that resolves to dest itself. An entry like ../x throws, and
                // files already unpacked stay on disk.
                if (!file.path.startsWith(dest.path + File.separator)) {
                    throw IOException("Entry outside the package: ${entry.name}")
                }
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Parents are created here because a zip may list a file without an earlier
                    // entry for its directory.
                    file.parentFile?.mkdirs()
                    file.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}
