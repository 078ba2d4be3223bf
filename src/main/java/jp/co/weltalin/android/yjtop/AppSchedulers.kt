package jp.co.weltalin.android.yjtop

import io.reactivex.Scheduler
import io.reactivex.functions.Predicate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's Rx schedulers in one place (also reached as SchedulerProvider / RxSchedulers):
 * io for network and disk, background/subThread for work off the main thread,
 * main/mainThread/ui for results shown on screen.
 */
object AppSchedulers {

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun background(): Scheduler = Schedulers.io()

    @JvmStatic
    fun subThread(): Scheduler = Schedulers.io()

    @JvmStatic
    fun computation(): Scheduler = Schedulers.computation()

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun main(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun ui(): Scheduler = AndroidSchedulers.mainThread()

    /** Which errors a load completes on instead of failing: every one (a failed part leaves the others shown). */
    @JvmStatic
    fun errorPredicate(): Predicate<Throwable> = Predicate { true }
}
