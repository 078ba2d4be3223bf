/*
 * Downloads and prepares kisekae themes off the main thread and reports each outcome to a
 * callback. Every public method builds a Completable chain from the service, subscribes on
 * ioScheduler and observes on mainScheduler, so the callback's notification methods run on the
 * main scheduler. The callback plays two roles: the chain queries isThemeAvailable partway
 * through, and the final handlers notify it. Only downloadThemeInBackground hands back its
 * Disposable for cancelling; the other two methods discard theirs.
 */
package jp.co.weltalin.android.yjtop.kisekae

import io.reactivex.CompletableObserver
import io.reactivex.CompletableSource
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.io.IOException
import jp.co.weltalin.android.yjtop.application.kisekae.KisekaeThemeDownloadService

internal class DefaultKisekaeThemeDownloadPresenter(
    private val kisekaeThemeDownloadService: KisekaeThemeDownloadService,
    private val ioScheduler: Scheduler,
    private val mainScheduler: Scheduler,
    private val callback: KisekaeThemeDownloadCallback
) : KisekaeThemeDownloadPresenter {

    /**
     * A failure anywhere in the chain reports onDownloadFinished alone.
     */
    override fun downloadThemeInBackground(
        dresserWrapper: DresserWrapper,
        skinWrapper: SkinWrapper
    ): Disposable {
        // The andThen steps run strictly in sequence, each starting only after the previous one
        // completes, so a failed download skips both the prepare step and the availability check.
        return kisekaeThemeDownloadService
            .downloadTheme(skinWrapper.themeId())
            .andThen(kisekaeThemeDownloadService.prepareTheme(skinWrapper.isDefaultTheme()))
            .andThen(CompletableSource { observer: CompletableObserver ->
                // Fails the chain when the callback reports the theme as unavailable
                if (callback.isThemeAvailable()) {
                    observer.onComplete()
                } else {
                    // The exception carries no message, and the error handler ignores the
                    // throwable, so it serves only to switch the chain onto the error path.
                    observer.onError(IOException())
                }
            })
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe({
                // An enabled, non-default dresser gets onThemeApplied alone and never receives
                // onDownloadFinished; every other case gets onThemeReady followed by
                // onDownloadFinished, in that order.
                if (dresserWrapper.isEnabled() && !dresserWrapper.isDefault()) {
                    callback.onThemeApplied()
                } else {
                    callback.onThemeReady()
                    callback.onDownloadFinished()
                }
            }, { callback.onDownloadFinished() })
    }

    /**
     * The error handler is empty, so a failed prepare sends no callback at all, and the discarded
     * subscription cannot be cancelled.
     */
    override fun applyDefaultTheme() {
        kisekaeThemeDownloadService
            .prepareTheme(true)
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {}

                override fun onComplete() {
                    callback.onThemeApplied()
                }

                override fun onError(e: Throwable) {}

            })
    }

    /**
     * The callback depends only on the flag and not on the result. Either the prepare step or the
     * availability check can fail; a prepare failure also skips the check.
     */
    override fun applyTheme(isDefaultTheme: Boolean) {
        kisekaeThemeDownloadService.prepareTheme(isDefaultTheme)
            .andThen(CompletableSource { observer: CompletableObserver ->
                // Only a non-default theme depends on the availability check
                if (!isDefaultTheme) {
                    if (callback.isThemeAvailable()) {
                        observer.onComplete()
                    } else {
                        observer.onError(IOException())
                    }
                } else {
                    observer.onComplete()
                }
            })
            .subscribeOn(ioScheduler)
            .observeOn(mainScheduler)
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {}

                override fun onComplete() {
                    applyThemeSelection(isDefaultTheme)
                }

                override fun onError(e: Throwable) {
                    // Errors are deliberately treated like success, so a failure still ends in the
                    // same callback as onComplete.
                    applyThemeSelection(isDefaultTheme)
                }
            })
    }

    /**
     * Maps the flag to a notification: true leads to onThemeReady and false leads to
     * onThemeChanged.
     */
    private fun applyThemeSelection(isDefaultTheme: Boolean) {
        if (isDefaultTheme) {
            callback.onThemeReady()
        } else {
            callback.onThemeChanged()
        }
    }
}
