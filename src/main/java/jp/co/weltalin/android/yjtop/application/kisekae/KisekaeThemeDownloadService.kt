/*
 * Downloads a theme archive into a cache directory, unpacks it into a temporary directory and
 * moves the result into the theme directory, reporting progress through a shared ProgressState.
 * The basic theme takes no download: any existing theme directory is cleared and progress from 1
 * to 100 is simulated instead. After either path, prepareTheme runs the image download use case
 * and then records the applied theme id in the kisekae preferences. Each step is a Completable, so
 * nothing touches disk or network until the caller subscribes.
 */
package jp.co.weltalin.android.yjtop.application.kisekae

import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.domain.kisekae.CompletionListener
import jp.co.weltalin.android.yjtop.domain.kisekae.DownloadImageUseCase
import jp.co.weltalin.android.yjtop.domain.kisekae.DownloadNoticeException
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressObserver
import jp.co.weltalin.android.yjtop.domain.kisekae.ProgressState
import jp.co.weltalin.android.yjtop.domain.model.KisekaeDownloadParams
import jp.co.weltalin.android.yjtop.domain.kisekae.KisekaeThemeReader
import jp.co.weltalin.android.minp.repository.CompressRepository
import jp.co.weltalin.android.yjtop.domain.repository.DownloadRepository
import jp.co.weltalin.android.yjtop.domain.repository.FileRepository
import okhttp3.ResponseBody
import jp.co.weltalin.android.yjtop.domain.repository.DownloadRepository.ProgressListener
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class KisekaeThemeDownloadService(
        private val domainRegistry: DomainRegistry,
        dir: File,
        private val downloadImageUseCase: DownloadImageUseCase,
        private val progressState: ProgressState = ProgressState(progressObserver = object : ProgressObserver {
            override fun onProgress(progress: Int) {}
        }),
        private val downloadRepository: DownloadRepository = domainRegistry.downloadRepository,
        private val compressRepository: CompressRepository = domainRegistry.compressRepository,
        private val fileRepository: FileRepository = domainRegistry.fileRepository,
        private val filePath: String = dir.absolutePath,
        private val zipFilePath: String = File(dir, "/cache/").absolutePath,
        private val tempFilePath: String = File(dir, "/tempTheme/").absolutePath,
        private val themeFilePath: String = File(dir, "/theme/").absolutePath
) {

    // This constructor links the image use case's completion to progressState, so image completion
    // and download progress reach the same ProgressState.
    constructor(domainRegistry: DomainRegistry, dir: File, progressState: ProgressState) : this(
            domainRegistry,
            dir,
            DownloadImageUseCase(domainRegistry, dir, downloadCompleteObserver = object : CompletionListener {
                override fun onComplete() {
                    progressState.onImageDownloadComplete()
                }
            }),
            progressState
    )

    // A single listener, used by both download paths, that forwards each progress value to
    // progressState.
    private val progressListener: ProgressListener = ProgressListener { progress -> progressState.updateProgress(progress) }

    private fun downloadKisekaeTheme(params: KisekaeDownloadParams, progressListener: ProgressListener): Completable {
        return fileRepository
                // 100 MiB of free space is required
                .hasEnoughSpace(filePath, 104857600L)
                .flatMapCompletable { hasEnough ->
                    if (!hasEnough) {
                        // Too little space fails with DownloadNoticeException before any directory
                        // is cleared or any request is made.
                        Completable.error(DownloadNoticeException())
                    } else {
                        // The version is reset as soon as the space check passes, before any step
                        // below runs, so it stays 0 even when a later step fails.
                        domainRegistry.preferenceRepositories.kisekae().version = 0
                        // concatArray subscribes to each step only after the previous one
                        // completes, and the first error stops the chain. The order is: clear the
                        // cache directory, download, clear the temp directory, unpack, allocate
                        // the archive path, clear the theme directory, and move temp into theme.
                        Completable.concatArray(
                                allocateSpace(zipFilePath),
                                download(params.downloadUrl(), params.fileName(), progressListener),
                                allocateSpace(tempFilePath),
                                uncompress(params.fileName()),
                                fileRepository.allocate(zipFilePath),
                                allocateSpace(themeFilePath),
                                fileRepository.move(tempFilePath, themeFilePath)
                        )
                    }
                }
    }

    private fun uncompress(fileName: String): Completable = compressRepository.uncompress(zipFilePath, tempFilePath, fileName)
            .doOnComplete { progressState.onUncompressFinished() }
            .onErrorResumeNext {
                // On an unpack failure, both the temp path and the archive path are allocated, and
                // then the original error is rethrown so the caller still sees the unpack failure.
                fileRepository.allocate(tempFilePath)
                        .andThen(fileRepository.allocate(zipFilePath))
                        .andThen(Completable.error(it))
            }

    // An existing path is allocated and then removed. A missing path is only removed.
    private fun allocateSpace(path: String): Completable = fileRepository.exists(path).flatMapCompletable { exists ->
        return@flatMapCompletable if (exists) {
            fileRepository.allocate(path)
                    .andThen(fileRepository.remove(path))
        } else {
            fileRepository.remove(path)
        }
    }

    // The response body is saved under the cache directory with the given file name, which is the
    // name uncompress later reads from that directory.
    private fun download(url: String, fileName: String, progressListener: ProgressListener): Completable = downloadRepository
            .download(url, progressListener)
            .flatMapCompletable { body: ResponseBody ->
                downloadRepository.saveBody(body, zipFilePath, fileName)
            }

    private fun downloadDummyTheme(progressListener: ProgressListener): Completable {
        return fileRepository.exists(themeFilePath)
                .flatMapCompletable { exists ->
                    return@flatMapCompletable if (exists) {
                        domainRegistry.preferenceRepositories.kisekae().version = 0
                        fileRepository.allocate(themeFilePath)
                    } else {
                        Completable.complete()
                    }
                }
                .andThen(
                    Observable.interval(10, TimeUnit.MILLISECONDS)
                    .take(100)
                    .doOnNext { progressListener.onProgress(it.toInt() + 1) }
                )
                .ignoreElements()
    }

    fun prepareTheme(isDefaultTheme: Boolean): Completable {
        // applyTheme runs only after the image use case completes. An error from that use case
        // skips applyTheme.
        return downloadImageUseCase(isDefaultTheme).andThen(applyTheme(isDefaultTheme))
    }

    /** The prepared theme becomes the applied one: the basic theme's id, or the unpacked theme's, in the kisekae preferences. */
    private fun applyTheme(isDefaultTheme: Boolean): Completable =
        if (isDefaultTheme) {
            Completable.fromAction { domainRegistry.preferenceRepositories.kisekae().setKisekaeId(KisekaeDownloadParams.DEFAULT_THEME_ID) }
        } else {
            // The id is read from the theme directory that downloadKisekaeTheme moved the unpacked
            // files into.
            KisekaeThemeReader.read(File(themeFilePath))
                .doOnSuccess { domainRegistry.preferenceRepositories.kisekae().setKisekaeId(it.meta.kisekaeId) }
                .ignoreElement()
        }

    fun downloadTheme(url: String): Completable {
        // Unlike startThemeDownload, this path does not run the isValid check and always
        // downloads.
        return downloadKisekaeTheme(KisekaeDownloadParams(url), progressListener)
    }

    fun startThemeDownload(params: KisekaeDownloadParams, fromHome: Boolean): Completable {
        if (!params.isValid(fromHome)) {
            // Invalid parameters fail with a plain Throwable before any file or network work
            // begins.
            return Completable.error(Throwable("Invalid Argument"))
        }
        return if (params.isDefaultTheme) {
                downloadDummyTheme(progressListener)
            } else {
                downloadKisekaeTheme(params, progressListener)
            }
    }

}
