/*
 * Downloads the eight tab bar icons of either the basic theme or the current kisekae theme into
 * that theme's image directory. invoke chooses the directory and builds a list of (remote URL,
 * local file name) pairs. For the basic theme the URLs come from a configurable base address; for
 * a kisekae theme they come from theme JSON read from disk. The returned Completable then makes
 * sure the directory exists and runs all downloads concurrently on the IO scheduler. Once every
 * file is saved, it records the download time and notifies the completion listener.
 */
package jp.co.weltalin.android.yjtop.domain.kisekae

import java.io.File
import jp.co.weltalin.android.yjtop.domain.repository.DownloadRepository
import jp.co.weltalin.android.yjtop.domain.repository.FileRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * The default paths are derived from dir. For example, dir "/data/files" gives a kisekae image
 * path of "/data/files/theme/image/tabbar", because File drops the extra slashes. The repositories
 * come from domainRegistry unless passed in, and the default listener does nothing.
 */
class DownloadImageUseCase(
    private val domainRegistry: DomainRegistry,
    private val dir: File,
    private val kisekaeThemeFilePath: File = File(dir, "/theme/"),
    private val defaultThemeFilePath: File = File(dir, "/defaultTheme/"),
    private val kisekaeThemeImageFilePath: String = File(kisekaeThemeFilePath, "/image/tabbar/").absolutePath,
    private val defaultThemeImageFilePath: String = File(defaultThemeFilePath, "/image/tabbar/").absolutePath,
    private val fileRepository: FileRepository = domainRegistry.fileRepository,
    private val downloadRepository: DownloadRepository = domainRegistry.downloadRepository,
    private val kisekaePreferenceRepository: KisekaePreferenceRepository = domainRegistry.preferenceRepositories.kisekae(),
    private val downloadCompleteObserver: CompletionListener = object : CompletionListener {
        override fun onComplete() {}
    },
) {
    companion object {
        /**
         * Lives in the companion object, so every instance of this use case shares the same lock.
         */
        private val LOCK = Any()

        /** The setting (system property) with the base address of the basic theme's tab bar images. */
        const val IMAGE_URL_PROPERTY = "yjtop.kisekaeImageUrl"

        private fun onDownloadProgress(progress: Int) {
            // Progress is not reported.
        }

        /**
         * Runs only after every download task has completed. If any task fails, neither the
         * timestamp nor the listener is touched.
         */
        private fun markDownloadComplete(useCase: DownloadImageUseCase) {
            useCase.kisekaePreferenceRepository.setLastDownloadTime(System.currentTimeMillis())
            useCase.downloadCompleteObserver.onComplete()
        }
    }


    // Creates the directory only when exists reports false. An existing directory completes at
    // once, and an error from either call fails the chain.
    private fun allocateSpace(path: String): Completable {
        return fileRepository.exists(path).flatMapCompletable { isExist ->
            if (!isExist) {
                fileRepository.createDirectory(path)
            } else {
                Completable.complete()
            }
        }
    }

    private fun download(
        filePath: String,
        downloadJobs: List<Pair<String, String>>
    ): Completable {
        // Each pair becomes a download whose body is saved as fileName inside filePath.
        // subscribeOn(io) puts each task on its own IO worker, which is what lets merge run them
        // in parallel.
        val downloadTasks = downloadJobs.map { (url, fileName) ->
            downloadRepository
                .download(url, ::onDownloadProgress)
                .flatMapCompletable {
                    downloadRepository.saveBody(it, filePath, fileName)
                }
                .subscribeOn(Schedulers.io())
        }

        // merge completes when all tasks finish and fails with the first error. With an empty job
        // list it completes immediately, so markDownloadComplete still runs.
        return Completable.merge(downloadTasks)
            .andThen(Completable.fromAction { markDownloadComplete(this) })
    }

    // Only one download set is built at a time.
    private fun downloadSynchronized(
        filePath: String,
        downloadJobs: List<Pair<String, String>>
    ): Completable {
        synchronized(LOCK) {
            return download(filePath, downloadJobs)
        }
    }

    private fun prepareAndDownload(
        filePath: String,
        downloadJobs: List<Pair<String, String>>
    ): Completable {
        return allocateSpace(filePath)
            .andThen(Completable.defer {
                downloadSynchronized(filePath, downloadJobs)
            })
    }

    private fun getThemeImagePath(isDefaultTheme: Boolean): String {
        return if (isDefaultTheme) {
            defaultThemeImageFilePath
        } else {
            kisekaeThemeImageFilePath
        }
    }

    // The remote name is appended to the xxhdpi base address of the setting [IMAGE_URL_PROPERTY]. For
    // example, "home_default_xx.png" is saved locally as TabBarImageFilePath.HOME_DEFAULT.fileName.
    private fun buildImageUrl(fileName: String): String {
        return System.getProperty(IMAGE_URL_PROPERTY, "https://cdn.example/images/tabbar/Android_xxhdpi/") + fileName
    }

    private fun defaultTabBarJobs(): Single<List<Pair<String, String>>> {
        return Single.just(
            listOf(
                buildImageUrl("home_default_xx.png") to TabBarImageFilePath.HOME_DEFAULT.fileName,
                buildImageUrl("home_current_xx.png") to TabBarImageFilePath.HOME_CURRENT.fileName,
                buildImageUrl("trend_default_xx.png") to TabBarImageFilePath.TREND_DEFAULT.fileName,
                buildImageUrl("trend_current_xx.png") to TabBarImageFilePath.TREND_CURRENT.fileName,
                buildImageUrl("follow_default_xx.png") to TabBarImageFilePath.FOLLOW_DEFAULT.fileName,
                buildImageUrl("follow_current_xx.png") to TabBarImageFilePath.FOLLOW_CURRENT.fileName,
                buildImageUrl("assist_default_xx.png") to TabBarImageFilePath.ASSIST_DEFAULT.fileName,
                buildImageUrl("assist_current_xx.png") to TabBarImageFilePath.ASSIST_CURRENT.fileName,
            )
        )
    }

    private fun prepareDownloadKisekaeTheme(): Single<List<Pair<String, String>>> {
        // If the reader yields no theme, toSingle turns that into an empty job list. Nothing is
        // downloaded, but the completion step still runs. A read error propagates as a failure.
        return KisekaeThemeReader.read(kisekaeThemeFilePath)
            .map { themeJson ->
                themeJson.imageUrl.tabBarIcon.let { icon ->
                    listOf(
                        icon.tabHomeDefault to TabBarImageFilePath.HOME_DEFAULT.fileName,
                        icon.tabHomeCurrent to TabBarImageFilePath.HOME_CURRENT.fileName,
                        icon.tabTrendDefault to TabBarImageFilePath.TREND_DEFAULT.fileName,
                        icon.tabTrendCurrent to TabBarImageFilePath.TREND_CURRENT.fileName,
                        icon.tabFollowDefault to TabBarImageFilePath.FOLLOW_DEFAULT.fileName,
                        icon.tabFollowCurrent to TabBarImageFilePath.FOLLOW_CURRENT.fileName,
                        icon.tabAssistDefault to TabBarImageFilePath.ASSIST_DEFAULT.fileName,
                        icon.tabAssistCurrent to TabBarImageFilePath.ASSIST_CURRENT.fileName,
                    )
                }
            }.toSingle(emptyList())
    }

    operator fun invoke(isDefaultTheme: Boolean): Completable {
        // Both the target directory and the job list are keyed on the same flag. Basic-theme
        // images never land in the kisekae directory.
        val filePath = getThemeImagePath(isDefaultTheme)
        val tabBarIconList = if (isDefaultTheme) {
            defaultTabBarJobs()
        } else {
            prepareDownloadKisekaeTheme()
        }
        // The downloads start only when the returned Completable is subscribed. For the basic
        // theme, though, the URLs are already built here, so the system property is read at this
        // call.
        return tabBarIconList.flatMapCompletable {
            prepareAndDownload(filePath, it)
        }
    }
}
