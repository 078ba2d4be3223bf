/*
 * Builds one repository object per preference area when constructed and hands out the same
 * instances afterwards, each wrapping a Preference made from the given context and a store name.
 * The instances are created eagerly, in declaration order, and none is made lazily. Most are
 * private fields read through accessor methods, while five are public properties. Two links exist
 * between them: kisekaeBalloon is given the kisekae instance, and tab and stream are built from
 * the same store name.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocalEmgPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings
import jp.co.weltalin.android.yjtop.domain.repository.preference2.AdjustPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CalendarWidgetRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CpLogPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.FollowStreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomeNoticePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.InvestigationPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaeBalloonPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.FavoritesPrefs
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LoginPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PersonalPushRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PointActivityPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushOptinPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.PushPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SearchPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SkeletonTabOverridePreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.ReviewPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.VersionCheckPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StartupPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepositoryImpl
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DislikePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialBalloonPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.YmobilePreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TabPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.TutorialPreferenceRepository

/**
 * The app's preference repositories, one SharedPreferences file each, made once per registry.
 */
class PreferenceRepositories(context: Context) {

    /**
     * Every field below is initialised in declaration order while the constructor runs, each
     * pairing its repository with a new Preference built from the context and a NAME constant. The
     * context is used only here and is not kept as a property.
     */
    private val home = HomePreferenceRepository(Preference(context, HomePreferenceRepository.NAME))
    private val boot = BootPreferenceRepository(Preference(context, BootPreferenceRepository.NAME))
    private val startup = StartupPreferenceRepository(Preference(context, StartupPreferenceRepository.NAME))
    private val login = LoginPreferenceRepository(Preference(context, LoginPreferenceRepository.NAME))
    private val tutorial = TutorialPreferenceRepository(Preference(context, TutorialPreferenceRepository.NAME))
    /**
     * Stored and handed out under the name coupon although its type is PointActivityPreference, so
     * callers reach it through coupon().
     */
    private val coupon = PointActivityPreference(Preference(context, PointActivityPreference.NAME))
    private val adjust = AdjustPreference(Preference(context, AdjustPreference.NAME))
    private val ad = AdPreference(Preference(context, AdPreference.NAME))
    private val investigation = InvestigationPreference(Preference(context, InvestigationPreference.NAME))
    private val debug = DebugPreference(Preference(context, DebugPreference.NAME))
    /**
     * Uses StreamPreferenceRepositoryImpl.NAME, the same name stream gets below, so tab and stream
     * are two wrappers built from Preference objects with one name.
     */
    private val tab = TabPreference(Preference(context, StreamPreferenceRepositoryImpl.NAME))
    private val location = LocationPreference(Preference(context, LocationPreference.NAME))
    private val skeletonTabOverride = SkeletonTabOverridePreference(Preference(context, SkeletonTabOverridePreference.NAME))
    private val search = SearchPreferenceRepository(Preference(context, SearchPreferenceRepository.NAME))
    private val homeNotice = HomeNoticePreferenceRepository(Preference(context, HomeNoticePreferenceRepository.NAME))
    /**
     * Its Preference is named by KisekaeSettings.NAME, not by a constant of
     * KisekaePreferenceRepository itself.
     */
    private val kisekae = KisekaePreferenceRepository(Preference(context, KisekaeSettings.NAME))
    /**
     * Must stay below kisekae, because the initialisers run top to bottom. The balloon receives
     * this very kisekae instance, so it and kisekae() share one object.
     */
    private val kisekaeBalloon = KisekaeBalloonPreference(Preference(context, KisekaeBalloonPreference.NAME), kisekae)
    private val pushOptin = PushOptinPreference(Preference(context, PushOptinPreference.NAME))
    private val browser = BrowserPreferenceRepository(Preference(context, BrowserPreferenceRepository.NAME))
    private val review = ReviewPreferenceRepository(Preference(context, ReviewPreferenceRepository.NAME))
    private val versionCheck = VersionCheckPreferenceRepository(Preference(context, VersionCheckPreferenceRepository.NAME))
    private val tutorialBalloon = TutorialBalloonPreferenceRepository(Preference(context, TutorialBalloonPreferenceRepository.NAME))
    private val cpLog = CpLogPreferenceRepository(Preference(context, CpLogPreferenceRepository.NAME))
    private val followStream = FollowStreamPreferenceRepository(Preference(context, FollowStreamPreferenceRepository.NAME))
    private val ymobile = YmobilePreference(Preference(context, YmobilePreference.NAME))
    private val lifetool = LifetoolPreference(Preference(context, LifetoolPreference.NAME))
    private val localEmg = LocalEmgPreference(Preference(context, LocalEmgPreference.NAME))
    private val mailNotification = MailNotificationSettings(Preference(context, MailNotificationSettings.NAME))
    private val setting = SettingPreferenceRepository(Preference(context, SettingPreferenceRepository.NAME))
    /**
     * The only field typed by an interface rather than by its concrete class.
     */
    private val stream: StreamPreferenceRepository = StreamPreferenceRepositoryImpl(Preference(context, StreamPreferenceRepositoryImpl.NAME))
    private val dislike = DislikePreferenceRepository(Preference(context, DislikePreferenceRepository.NAME))

    /**
     * bookmark stays private behind bookmark(), while the five properties after it are public and
     * read directly.
     */
    private val bookmark = BookmarkPreferenceRepository(Preference(context, BookmarkPreferenceRepository.NAME))
    /**
     * These public vals are fixed at construction as well, so callers can read them but not
     * reassign them.
     */
    val favoritesPrefs = FavoritesPrefs(Preference(context, FavoritesPrefs.NAME))
    val pushPreference = PushPreference(Preference(context, PushPreference.NAME))
    val personalPushRepository = PersonalPushRepository(Preference(context, PersonalPushRepository.NAME))
    /**
     * calendarPreference and calendarWidgetRepository each get their own NAME constant, so they
     * are built over different Preference names.
     */
    val calendarPreference = CalendarPreference(Preference(context, CalendarPreference.NAME))
    val calendarWidgetRepository = CalendarWidgetRepository(Preference(context, CalendarWidgetRepository.NAME))

    /**
     * Each accessor only returns the instance made at construction, so repeated calls from any
     * caller get the same object.
     */
    fun home(): HomePreferenceRepository = home

    fun dislike(): DislikePreferenceRepository = dislike

    fun boot(): BootPreferenceRepository = boot

    fun startup(): StartupPreferenceRepository = startup

    fun login(): LoginPreferenceRepository = login

    fun tutorial(): TutorialPreferenceRepository = tutorial

    fun coupon(): PointActivityPreference = coupon

    fun adjust(): AdjustPreference = adjust

    fun ad(): AdPreference = ad

    fun investigation(): InvestigationPreference = investigation

    fun debug(): DebugPreference = debug

    /**
     * Named tabPreference() rather than tab(); it returns the wrapper built on the stream store
     * name.
     */
    fun tabPreference(): TabPreference = tab

    fun location(): LocationPreference = location

    fun skeletonTabOverride(): SkeletonTabOverridePreference = skeletonTabOverride

    fun search(): SearchPreferenceRepository = search

    fun homeNotice(): HomeNoticePreferenceRepository = homeNotice

    /**
     * Returns the object built with kisekae as its second argument, the same one kisekae()
     * returns.
     */
    fun kisekaeBalloon(): KisekaeBalloonPreference = kisekaeBalloon
    fun kisekae(): KisekaePreferenceRepository = kisekae

    /**
     * Returns the same object as the public personalPushRepository property, so both paths reach
     * one instance.
     */
    fun personalPush(): PersonalPushRepository = personalPushRepository

    fun pushOptin(): PushOptinPreference = pushOptin

    fun browser(): BrowserPreferenceRepository = browser

    fun review(): ReviewPreferenceRepository = review

    fun versionCheck(): VersionCheckPreferenceRepository = versionCheck

    fun tutorialBalloon(): TutorialBalloonPreferenceRepository = tutorialBalloon

    /**
     * Typed as the interface, so callers see only StreamPreferenceRepository members even though
     * the instance is StreamPreferenceRepositoryImpl.
     */
    fun stream(): StreamPreferenceRepository = stream

    fun ymobile(): YmobilePreference = ymobile

    fun lifetool(): LifetoolPreference = lifetool

    fun localEmg(): LocalEmgPreference = localEmg

    fun mailNotification(): MailNotificationSettings = mailNotification

    fun setting(): SettingPreferenceRepository = setting
    /**
     * The only way to reach the private bookmark field; it returns the instance built at
     * construction.
     */
    fun bookmark(): BookmarkPreferenceRepository = bookmark

    /**
     * cpLog() and followStream() close the accessor list, and both return fields built from their
     * own class's NAME constant.
     */
    fun cpLog(): CpLogPreferenceRepository = cpLog

    fun followStream(): FollowStreamPreferenceRepository = followStream
}
