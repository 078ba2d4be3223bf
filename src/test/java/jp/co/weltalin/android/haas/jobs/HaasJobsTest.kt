/*
 * Robolectric tests for the location SDK's background work: WorkManager scheduling and cancelling,
 * the workers and JobServices that save Wi-Fi points and send them, the Messenger service's
 * signature check, network logging, activity transition storage, the debug log screen and an agoop
 * send to a MockWebServer. WorkManager is replaced by its test instance before every test. Results
 * that arrive asynchronously are awaited by running the main looper through waitUntil until a
 * condition holds. Steps hand state on through the SDK's database, preferences and static fields:
 * signedInAndOptedIn prepares the sign-in and opt-in that the system jobs need, and savedPoints
 * reads the stored unsent points back.
 */
package jp.co.weltalin.android.haas.jobs

import android.Manifest
import android.app.Application
import android.app.job.JobParameters
import android.os.Bundle
import android.os.PersistableBundle
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ListView
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import jp.co.weltalin.android.customlog.CustomLogger
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.agoop.data.repository.AgoopDsbRepository
import jp.co.weltalin.android.haas.agoop.domain.SendAgoopUseCase
import jp.co.weltalin.android.haas.agoop.domain.SendAgoopUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import jp.co.weltalin.android.haas.debug.DebugApplication
import jp.co.weltalin.android.haas.debug.view.ConfirmHaasActivity
import jp.co.weltalin.android.haas.debug.view.HaasLogAdapter
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.SaveLocationStatusType
import jp.co.weltalin.android.haas.service.SaveSvLocationService
import jp.co.weltalin.android.haas.HaasNetworkLogging
import jp.co.weltalin.android.haas.agoop.model.AgoopRunningStatus
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo
import jp.co.weltalin.android.haas.service.MessengerService
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.model.OptInState
import jp.co.weltalin.yconnect.SignInTestSupport
import jp.co.weltalin.android.haas.service.SavePointJobService
import jp.co.weltalin.android.haas.service.SendPointJobService
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.ActRecognitionIntentService
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.ActRecognitionRepository
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.DBExecutor
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.LocalPointDataSource
import jp.co.weltalin.android.haas.worker.SavePointWorker
import jp.co.weltalin.android.haas.worker.CheckForceStopWorker
import jp.co.weltalin.android.haas.worker.CheckLocationOptInWorker
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.isStopped
import jp.co.weltalin.android.haas.worker.SendPointWorker
import jp.co.weltalin.android.haas.core.model.Result as DbResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowScanResult

@RunWith(RobolectricTestRunner::class)
class HaasJobsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        // Runs before every test so getInstance, and the unique-work lookups in state, see only
        // the work this test enqueues.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Fine and background location are granted up front so code that checks these permissions
        // can go on.
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    /** Runs the main looper (broadcasts, lifecycle, replies) until [until] holds or the app rests. */
    private fun awaitOnMain(until: () -> Boolean) = waitUntil(done = until)

    /**
     * Looks up the unique work by the name the info holds and returns the first entry's state, or
     * null while nothing is enqueued under that name; get blocks on the future.
     */
    private fun state(info: PeriodicWorkRequestInfo): WorkInfo.State? =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(info.uniqueWorkName).get().firstOrNull()?.state

    @Test
    fun scheduleSetsTheJobsGoingAndCancelStopsThem() {
        val options = HaasJobScheduler.LaunchOptions(haasEnabled = 1, storeVisitEnabled = 1)
        val scheduler = HaasJobScheduler.getInstance(context)
        scheduler.schedule(options)
        // The test waits until the unique work exists, then checks that it is ENQUEUED.
        awaitOnMain { state(PeriodicWorkRequestInfo.SET_SCHEDULE) != null }
        assertEquals(WorkInfo.State.ENQUEUED, state(PeriodicWorkRequestInfo.SET_SCHEDULE))

        // What the chosen app runs when the rescheduling work picks it (MessengerService MSG_START_JOB).
        scheduler.scheduleInternal(options)
        // scheduleInternal enqueues the feature work itself: both the point saving and the
        // location saving periodic work.
        assertEquals(WorkInfo.State.ENQUEUED, state(PeriodicWorkRequestInfo.SAVE_POINT))
        assertEquals(WorkInfo.State.ENQUEUED, state(PeriodicWorkRequestInfo.SAVE_HAAS_LOCATION))

        // cancelInternal cancels the feature work but leaves SET_SCHEDULE enqueued, so the
        // rescheduling work stays in place.
        scheduler.cancelInternal()
        assertEquals(WorkInfo.State.CANCELLED, state(PeriodicWorkRequestInfo.SAVE_POINT))
        assertEquals(WorkInfo.State.ENQUEUED, state(PeriodicWorkRequestInfo.SET_SCHEDULE))
    }

    @Test
    fun savePointWorkerSavesTheWifiPointsAroundTheDevice() {
        // Device location on, and the shadow Wi-Fi manager reports one access point: SSID shop, a
        // BSSID, empty capabilities, level -50 and frequency 2412.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(
            listOf(ShadowScanResult.newInstance("shop", "00:11:22:33:44:55", "", -50, 2412))
        )
        val worker = TestListenableWorkerBuilder<SavePointWorker>(context).build()
        // startWork returns a future while the worker goes on scanning, so the test waits for the
        // first saved point, then stops the scans and cancels the future.
        val run = worker.startWork()
        awaitOnMain { savedPoints().isNotEmpty() }
        stopScans()
        run.cancel(true)
        val saved = savedPoints().first()
        assertEquals(listOf("shop"), saved.wifi.map { it.ssid })
    }

    @Test
    fun sendPointWorkerSendsTheSavedPointsAndDropsThem() = runBlocking {
        // Starts the custom logger; the test reads what was sent from the CustomLog tag rather
        // than from a network request.
        CustomLogger.getInstance().start("test-agent")
        val source = LocalPointDataSource(context)
        // One stored point with three null fields, the current time and FOREGROUND state.
        source.addData(null, null, null, System.currentTimeMillis(), AppState.FOREGROUND)
        // Cleared after setup so only lines logged while the worker runs are checked.
        ShadowLog.clear()

        val worker = TestListenableWorkerBuilder<SendPointWorker>(context)
            .setInputData(workDataOf(SendPointWorker.EXTRA_OPTION to "{\"app\":\"top\"}")).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())

        val logged = ShadowLog.getLogsForTag("CustomLog").map { it.msg }
        // Every logged line must start with action_storevisit and contain svdata0, and at least
        // one must exist; the list is printed if the check fails.
        assertTrue(logged.toString(), logged.isNotEmpty() && logged.all { it.startsWith("action_storevisit") && it.contains("svdata0") })
        // The sent point is removed, so no unsent points remain.
        assertTrue(savedPoints().isEmpty())
    }

    @Test
    fun messengerServiceAnswersAStrangerWithASignatureError() {
        // Replaces this package's signatures in the shadow package manager so the service's
        // signature check on the sender does not pass.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature("0badc0de"))
        // onBind returns the binder behind the service's Messenger, so messages go to it directly
        // without a bound connection.
        val binder = Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent())
        var reply: Int? = null
        // The reply handler runs on the main looper, so reply is only set once awaitOnMain runs
        // that looper.
        val replyTo = Messenger(Handler(Looper.getMainLooper()) { reply = it.what; true })
        Messenger(binder).send(Message.obtain(null, MessengerService.MSG_GET_SETTING).apply { this.replyTo = replyTo })
        awaitOnMain { reply != null }
        assertEquals(MessengerService.MSG_SIGNATURE_ERROR, reply)
    }

    @Test
    fun messengerServiceOutlivesAMessageWithoutAReplyTarget() {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature("0badc0de"))
        val service = Messenger(Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent()))
        // This first message has no replyTo; the service has to get past it for the second
        // message, which has one, to still get its signature error.
        service.send(Message.obtain(null, MessengerService.MSG_GET_SETTING))
        var reply: Int? = null
        val replyTo = Messenger(Handler(Looper.getMainLooper()) { reply = it.what; true })
        service.send(Message.obtain(null, MessengerService.MSG_GET_SETTING).apply { this.replyTo = replyTo })
        awaitOnMain { reply != null }
        assertEquals(MessengerService.MSG_SIGNATURE_ERROR, reply)
    }

    @Test
    fun optInWorkerHandsTheForceStopResultsOnToTheNextWorker() {
        signedInAndOptedIn()
        // The input uses CheckForceStopWorker's own keys: one result, true, for the single feature
        // SV.
        val worker = TestListenableWorkerBuilder<CheckLocationOptInWorker>(context).setInputData(workDataOf(
            CheckForceStopWorker.EXTRA_RESULTS to booleanArrayOf(true),
            CheckForceStopWorker.EXTRA_FEATURES to arrayOf(FeatureType.SV.value))).build()
        val result = runBlocking { worker.doWork() } as ListenableWorker.Result.Success
        // The true result for SV comes out in the output data as that feature being stopped.
        assertTrue(result.outputData.isStopped(FeatureType.SV))
    }

    @Test
    fun networkLoggingStopsWithoutLocationOptIn() {
        // No opt-in is stored in this test, so after start the status goes from INITIALIZED to
        // STOPPED, which is waited for on the main looper.
        HaasNetworkLogging.initialize(context, HaasNetworkLogging.Type.Network, HaasNetworkLogging.Ground.Background)
        assertEquals(AgoopRunningStatus.INITIALIZED, HaasNetworkLogging.agoopRunningStatus)
        HaasNetworkLogging.start(context)
        awaitOnMain { HaasNetworkLogging.agoopRunningStatus == AgoopRunningStatus.STOPPED }
        assertEquals(AgoopRunningStatus.STOPPED, HaasNetworkLogging.agoopRunningStatus)
    }

    @Test
    @Config(application = DebugApplication::class)
    fun debugScreenShowsTheStatesTheJobsReported() {
        // SendPointWorker run with no input and no saved points still succeeds, and the status it
        // reports is what the debug screen lists.
        val worker = TestListenableWorkerBuilder<SendPointWorker>(context).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        val rows = (0 until list.adapter.count).map { (list.adapter.getItem(it) as HaasLogAdapter.HaasLogData).text }
        // At least one row must end with the send-point finished event value; the rows are printed
        // if the check fails.
        assertTrue(rows.toString(), rows.any { it.endsWith(SvSendPointStatusType.EventFinished.value) })
    }

    @Test
    fun debugScreenListsTheJobsStatesUnderTheAppsOwnStart() {
        val worker = TestListenableWorkerBuilder<SendPointWorker>(context).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        val list = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get().findViewById<ListView>(R.id.listView)
        assertTrue((0 until list.adapter.count).any { (list.adapter.getItem(it) as HaasLogAdapter.HaasLogData).text.endsWith(SvSendPointStatusType.EventFinished.value) })
    }

    @Test
    fun activityTransitionsAreSaved() {
        // A WALKING enter transition at time 0.
        val event = ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0L)
        val intent = Intent().also {
            // Serializes the result into the intent extra that hasResult looks for, and hasResult
            // confirms this before the service gets the intent.
            SafeParcelableSerializer.serializeToIntentExtra(ActivityTransitionResult(listOf(event)), it,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        }
        assertTrue(ActivityTransitionResult.hasResult(intent))
        val service = Robolectric.buildService(ActRecognitionIntentService::class.java, intent).create().get()
        // Robolectric's create does not deliver the intent, so onStart passes it in by hand with
        // start id 1.
        service.onStart(intent, 1)
        // The saving finishes after onStart returns, so getData(0) is polled until it returns a
        // row.
        awaitOnMain { runBlocking { ActRecognitionRepository(context).getData(0) } != null }
        val saved = runBlocking { ActRecognitionRepository(context).getData(0) }
        assertEquals(DetectedActivity.WALKING, saved?.activityType)
    }

    @Test
    fun agoopMeasurementIsSentToTheServerAndDropped() = runBlocking {
        val server = MockWebServer().apply { start() }
        // The SDK reads its base URL from this property, so requests go to the mock server;
        // finally clears it and shuts the server down even when an assertion fails.
        System.setProperty("haas.baseUrl", server.url("/").toString())
        try {
            server.enqueue(MockResponse().setBody("{}"))
            // The intent extras the use case sends: sigtype, agp_enc, agp_data and __lkeyv.
            val intent = Intent().putExtra("sigtype", "intensity").putExtra("agp_enc", "enc")
                .putExtra("agp_data", "data").putExtra("__lkeyv", "k1")
            val sent = SendAgoopUseCase(context, HaasSdkState(ServiceType.AgoopJobIntentService, null))
                .execute(SendAgoopUseCaseParameter("area-1", intent))
            val body = server.takeRequest().body.readUtf8()
            // The body must carry agp_data from the intent and, as service, the first parameter of
            // SendAgoopUseCaseParameter.
            assertTrue(body, sent && body.contains("\"agp_data\":\"data\"") && body.contains("\"service\":\"area-1\""))
            // After a successful send getData(9) returns nothing, so the measurement is not kept.
            assertTrue(AgoopDsbRepository(context).getData(9).isEmpty())
        } finally {
            System.clearProperty("haas.baseUrl")
            server.shutdown()
        }
    }

    /** A signed-in user whose location opt-in the SDK holds (what the system's jobs check first). */
    private fun signedInAndOptedIn() {
        // Initializes sign-in with a test client id and redirect scheme, stores a login, then
        // marks location opt-in ENABLED in the SDK preferences.
        SignInTestSupport().apply { manager.initialize(context, "test-client", "yj-test:/"); storeLogin("haas") }
        SdkPreferences(context).isOptInEnabled = OptInState.ENABLED
    }

    /**
     * Builds JobParameters directly with the given job id and extras; every other argument is
     * null, an empty Bundle, 0 or false.
     */
    private fun jobParameters(jobId: Int, extras: PersistableBundle = PersistableBundle()) =
        JobParameters(null, null, jobId, extras, Bundle(), null, 0, false, false, false, null, null, null)

    @Test
    fun savePointJobServiceSavesTheWifiPointsWhenTheSystemStartsIt() {
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(context.getSystemService(WifiManager::class.java)).setScanResults(
            listOf(ShadowScanResult.newInstance("shop", "00:11:22:33:44:55", "", -50, 2412))
        )
        signedInAndOptedIn()
        val service = Robolectric.buildService(SavePointJobService::class.java).create().get()
        // true means the job goes on after onStartJob returns, so the saved points are awaited on
        // the main looper.
        assertTrue(service.onStartJob(jobParameters(1734930001)))
        awaitOnMain { savedPoints().isNotEmpty() }
        assertEquals(listOf("shop"), savedPoints().first().wifi.map { it.ssid })
        // A job under another id is cancelled and does no work.
        assertFalse(service.onStartJob(jobParameters(42)))
        stopScans()
    }

    /** The sensing goes on after the test on its own thread: its next scans post no result into the next test. */
    private fun stopScans() = shadowOf(context.getSystemService(WifiManager::class.java)).setStartScanSucceeds(false)

    @Test
    fun sendPointJobServiceSendsTheSavedPointsAndFinishes() = runBlocking {
        CustomLogger.getInstance().start("test-agent")
        LocalPointDataSource(context).addData(null, null, null, System.currentTimeMillis(), AppState.FOREGROUND)
        signedInAndOptedIn()
        ShadowLog.clear()
        val service = Robolectric.buildService(SendPointJobService::class.java).create().get()
        val extras = PersistableBundle().apply { putString("option", "{\"app\":\"top\"}") }
        // The option extra carries the same JSON the worker test passes; true means the job runs
        // on until it calls jobFinished, which the shadow records.
        assertTrue(service.onStartJob(jobParameters(1734930003, extras)))
        awaitOnMain { shadowOf(service).isJobFinished }
        val logged = ShadowLog.getLogsForTag("CustomLog").map { it.msg }
        // Every logged line must contain svdata0, and the sent point is dropped.
        assertTrue(logged.toString(), logged.isNotEmpty() && logged.all { it.contains("svdata0") })
        assertTrue(savedPoints().isEmpty())
    }

    @Test
    fun saveSvLocationServiceStopsWhenTheDeviceLocationIsOff() {
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        signedInAndOptedIn()
        ShadowLog.clear()
        SaveSvLocationService.DELAY_TIME = 0
        Robolectric.buildService(SaveSvLocationService::class.java).create().get().onStart(Intent(), 1)
        // A lambda, so each check reads the log again.
        val logged = { ShadowLog.getLogsForTag("SaveSvLocationUseCase").map { it.msg } }
        // The use case logs location disabled. under its own tag when device location is off.
        awaitOnMain { "location disabled." in logged() }
        assertTrue(logged().toString(), "location disabled." in logged())
    }

    /** The store-visit location service keeps each location it is given, then runs the store prediction. */
    @Test
    fun saveSvLocationServiceSavesItsLocationsAndPredictsTheStores() {
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        signedInAndOptedIn()
        SaveSvLocationService.DELAY_TIME = 0
        // A synchronized list, because the listener may be called off the test thread while the
        // test copies the list.
        val statuses = java.util.Collections.synchronizedList(mutableListOf<Any>())
        // A dynamic proxy implements the listener: for onChanged it keeps the third argument, the
        // status, and every call returns null; finally clears the static listener.
        HaasJobScheduler.stateListener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(HaasSdkState.HaasSdkStateListener::class.java)) { _, method, args ->
            if (method.name == "onChanged") statuses += args[2]
            null
        } as HaasSdkState.HaasSdkStateListener
        // One fused fix at 35.68, 139.76 with accuracy 10, stamped now.
        val fix = android.location.Location("fused").apply {
            latitude = 35.68; longitude = 139.76; accuracy = 10f; time = System.currentTimeMillis()
        }
        // Delegates every call to the real repository except getLocationUpdates, which emits one
        // LocationResult holding the fix and then completes.
        val device = object : jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
            by jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl(context) {
            override suspend fun getLocationUpdates() = kotlinx.coroutines.flow.flowOf(com.google.android.gms.location.LocationResult.create(listOf(fix)))
        }
        try {
            val service = Robolectric.buildService(SaveSvLocationService::class.java).create().get()
            // Swapped in before onStart so the service saves the fake repository's fix.
            service.saveLocationUseCase = jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.SaveSvLocationUseCase(
                context, HaasSdkState(ServiceType.SaveSvLocationService, null), device)
            service.onStart(Intent(), 1)
            awaitOnMain { SvPolygonStatusType.EventFinished in statuses.toList() }
            val seen = statuses.toList()
            // the location went through the save (as a store-visit location) before the prediction started
            assertTrue(seen.toString(), seen.indexOf(SaveLocationStatusType.EventStarted) in 0 until seen.indexOf(SvPolygonStatusType.EventStarted))
        } finally {
            HaasJobScheduler.stateListener = null
        }
    }

    /**
     * Reads every unsent point from time 0 to Long.MAX_VALUE; the cast fails the test if the
     * database call did not succeed.
     */
    private fun savedPoints() = runBlocking {
        (DBExecutor.execute(context) { it.historyDao.findUnsentPointData(0, Long.MAX_VALUE) } as DbResult.Success).data
    }
}
