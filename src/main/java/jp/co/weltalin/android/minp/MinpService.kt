/*
 * Manages mini-program packages in the app's files directory: it fetches metadata through the API
 * repository, and downloads, unpacks and deletes code bundles. loadPackage reuses an existing
 * program directory. When the directory is missing, it runs checkAvailableAndDownload, which
 * checks free space, resets a temp directory, downloads the bundle into it, resets the program
 * directory, uncompresses into it and removes the temp directory, strictly in that order. A
 * failure anywhere in that chain deletes both directories before the error is passed on. Every
 * per-program path comes from getProgramDir, which validates the ID first.
 */
package jp.co.weltalin.android.minp

import android.content.Context
import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.minp.bridge.model.entity.PackageEntity
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import jp.co.weltalin.android.minp.repository.ApiRepository
import jp.co.weltalin.android.minp.repository.CompressRepository
import jp.co.weltalin.android.minp.repository.DownloadCallbacks.DownloadProgressListener
import jp.co.weltalin.android.minp.repository.DownloadRepository
import jp.co.weltalin.android.minp.repository.FileRepository
import jp.co.weltalin.android.minp.util.PredicateFunctions

/**
 * A service class which is responsible of performing operations on the mini-program resources,
 * such as fetching mini-program metadata, downloading the code bundles, etc.
 *
 * @constructor Creates a service instance.
 *
 * @param context A Context instance.
 */
class MinpService(context: Context, minpApp: MinpApp) {
    /**
     * These collaborators and settings are copied once from minpApp in init and never reassigned.
     */
    private val appId: String
    private val packageBaseUrl: String
    private val apiRepository: ApiRepository
    private val downloadRepository: DownloadRepository
    private val compressRepository: CompressRepository
    private val fileRepository: FileRepository

    /**
     * Lazy, so context.filesDir is first read when a path is actually needed rather than at
     * construction.
     */
    private val dir: File by lazy { context.filesDir }
    private val rootFilePath: String by lazy { dir.absolutePath }
    /**
     * The temp directory lives inside the minp root, which is why isValidId rejects the ID "temp"
     * so a program directory cannot coincide with it.
     */
    private val zipFilePath: String by lazy { File(dir, "/minp/temp/").absolutePath }
    /**
     * Root of every package and of the temp directory, so deleteAllPackages removes both.
     */
    private val allFilePath: String by lazy { File(dir, "/minp/").absolutePath }

    init {
        appId = minpApp.appId
        packageBaseUrl = minpApp.packageBaseUrl
        apiRepository = minpApp.apiRepository
        downloadRepository = minpApp.downloadRepository
        compressRepository = minpApp.compressRepository
        fileRepository = minpApp.fileRepository
    }

    /**
     * Fetches a mini-program information from the server.
     *
     * @param miniProgramId A mini-program id.
     * @param isDebug Debug flag passed on to the API repository.
     */
    fun fetchMiniProgramInfo(
        miniProgramId: String,
        isDebug: Boolean
    ): Single<MiniProgramInfo> {
        return apiRepository.getMiniProgramInfo(miniProgramId, isDebug)
    }

    /**
     * Loads mini-program package.
     * This will trigger downloading a package as necessary based on specified [MiniProgramInfo].
     */
    fun loadPackage(miniProgramId: String, miniProgramInfo: MiniProgramInfo): Single<PackageEntity> {
        val programDir = getProgramDir(miniProgramId)
        // The existence of the directory is the only test of whether the package is installed, so
        // a present directory is returned without contacting the server.
        return fileRepository.exist(programDir).flatMap { exists ->
            if (exists) {
                Single.just(createPackageEntity(miniProgramId, programDir))
            } else {
                // After the download chain completes, emission waits 500 ms and then builds the
                // same entity as the cached branch.
                checkAvailableAndDownload(miniProgramInfo, programDir)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .toSingle(Callable { createPackageEntity(miniProgramId, programDir) })
            }
        }
    }

    /**
     * Deletes the package of the given mini-program.
     */
    fun deletePackage(miniProgramId: String): Completable {
        // Errors accepted by warnPredicate become a normal completion. Other errors still reach
        // the subscriber.
        return fileRepository.delete(getProgramDir(miniProgramId)).onErrorComplete(PredicateFunctions.warnPredicate())
    }

    /**
     * Deletes all mini-program packages.
     */
    fun deleteAllPackages(): Completable {
        return fileRepository.delete(allFilePath).onErrorComplete(PredicateFunctions.warnPredicate())
    }

    /**
     * Returns directory which corresponds to the given mini-program ID.
     * The package files are stored at "${appData}/minp/{miniProgramId}/"
     * Throws [IllegalArgumentException] for an invalid ID.
     */
    fun getProgramDir(miniProgramId: String): String {
        // This throws synchronously, so loadPackage and deletePackage throw at call time instead
        // of returning a failing stream.
        if (!isValidId(miniProgramId)) {
            throw IllegalArgumentException("Invalid ID is supplied.")
        }
        return File(dir, "/minp/$miniProgramId/").absolutePath
    }

    private fun createPackageEntity(miniProgramId: String, programDir: String): PackageEntity {
        // The entry page is index.html in the program directory. The base path keeps a trailing
        // slash.
        return PackageEntity(
            miniProgramId,
            "$programDir/index.html",
            "$programDir/"
        )
    }

    private fun checkAvailableAndDownload(
        miniProgramInfo: MiniProgramInfo,
        programDir: String
    ): Completable {
        // The space check against the files root runs before anything is written. Its error, the
        // no-space error and any step's error all reach the handler below, which deletes the temp
        // and program directories and then re-emits the original error.
        return fileRepository.checkAvailableSpace(rootFilePath, 1048576L)
            .flatMapCompletable { available ->
                if (available) {
                    // concatArray subscribes each step only after the previous one completes. The
                    // temp directory is emptied before the download and the program directory
                    // before uncompressing, so no stale files mix in.
                    Completable.concatArray(
                        deleteIfExists(zipFilePath),
                        downloadFile(
                            miniProgramInfo.bundle.path,
                            miniProgramInfo.bundle.fileName,
                            zipFilePath,
                            NoOpProgressListener
                        ),
                        deleteIfExists(programDir),
                        uncompressPackage(
                            miniProgramInfo.bundle.fileName,
                            zipFilePath,
                            programDir
                        ),
                        fileRepository.delete(zipFilePath)
                    )
                } else {
                    Completable.error(IllegalStateException("No capacity in storage."))
                }
            }
            .onErrorResumeNext { e ->
                Completable.concatArray(
                    fileRepository.delete(zipFilePath).onErrorComplete(PredicateFunctions.warnPredicate()),
                    fileRepository.delete(programDir).onErrorComplete(PredicateFunctions.warnPredicate()),
                    Completable.error(e)
                )
            }
    }

    private fun downloadFile(
        urlPath: String,
        fileName: String,
        destDir: String,
        listener: DownloadProgressListener
    ): Completable {
        // encodedPath takes packageBaseUrl plus the bundle path without re-escaping, and the appid
        // query parameter is appended after it.
        val baseUrlWithPath = Uri.Builder()
            .encodedPath(packageBaseUrl + urlPath)
            .appendQueryParameter("appid", appId)
            .build()
            .toString()

        // The response is saved as fileName inside destDir only after the download emits it.
        return downloadRepository.download(baseUrlWithPath, listener)
            .flatMapCompletable { response ->
                downloadRepository.save(response, destDir, fileName)
            }
    }

    private fun uncompressPackage(
        fileName: String,
        zipPath: String,
        programDir: String
    ): Completable {
        return compressRepository.uncompress(zipPath, programDir, fileName)
    }

    /**
     * The directory always ends up existing and empty. An existing path is deleted and recreated,
     * and a missing one is just created.
     */
    private fun deleteIfExists(path: String): Completable {
        return fileRepository.exist(path).flatMapCompletable { exists ->
            if (exists) {
                fileRepository.delete(path).andThen(fileRepository.createDirectory(path))
            } else {
                fileRepository.createDirectory(path)
            }
        }
    }

    private fun isValidId(id: String): Boolean {
        // For example, "", "  ", "a/b" and "temp" fail here.
        if (id.isBlank() || id.contains("/") || id == "temp") {
            return false
        }
        // IDs made up only of dots are rejected.
        val identifier = StringBuilder()
        // Dots are stripped, so "..", ". ." and "..." leave blank text and fail, while "a.b" or
        // "..x" pass.
        for (i in 0 until id.length) {
            if (id[i].toString() != ".") {
                identifier.append(id[i])
            }
        }
        if (identifier.toString().isBlank()) {
            return false
        }
        return true
    }
}
