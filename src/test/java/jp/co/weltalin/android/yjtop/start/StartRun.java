package jp.co.weltalin.android.yjtop.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.animation.RenderNodeAnimator;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import jp.co.weltalin.android.yjtop2.service.ShadowExpatXml;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Starts one component (or several in turn) as the system would and runs the app as a user would until it rests: waits until the app is
 * idle (main looper, background threads, requests in flight; at most {@link #WAIT_MILLIS} each time), runs the
 * services it starts, follows the activities that activities, services and receivers start (results go back to the
 * caller, a finished screen reveals the one below), passes the first-start steps (the terms agreement, the sign-in
 * screen and the tutorials it offers on the way), prints the texts of each screen and writes target/screenshot.png.
 * Between the intents it takes a user's steps on the screen on top or the showing dialog: {@code type=ID_NAME:TEXT}
 * sets a text box's text and presses enter on it, {@code tap=ID_NAME} clicks a view, {@code tap=ID_NAME:POSITION} the
 * item at that position of a list; a target that names no view is the text shown; {@code menu=} presses an options menu
 * item (or an open context menu's), {@code longtap=} long-presses, {@code back} presses the system's back, {@code swipe=}
 * draws a finger across a view, {@code query=} prints a content provider's rows, {@code wait=} lets time pass on the device.
 * What the app schedules (alarms, jobs) runs once it is due, and each notification posted is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartRun.Widgets.class, StartRun.Pages.class, StartRun.RenderAnimations.class, StartRun.ViewAnimations.class, StartRun.Jobs.class,
        StartRun.Places.class, StartRun.PlayServices.class, StartRun.Cameras.class, ShadowExpatXml.class})
public class StartRun {

    private static final long WAIT_MILLIS = 10_000, QUIET_MILLIS = 1_000, STEP_MILLIS = 50;
    private static final int MAX_STEPS = 40;
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS",
            PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** One screen of the task: built when it comes on top; whom it answers when started for a result. */
    private static final class Screen {
        final Intent intent;
        final int requestCode;
        final Activity caller;
        ActivityController<? extends Activity> controller;
        boolean resumed;
        Runnable result;

        Screen(Intent intent, int requestCode, Activity caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> task = new ArrayDeque<>();
    private Set<Long> baseline;
    private String asked;
    private final java.util.Map<View, String> fetched = new java.util.WeakHashMap<>();
    /** The servers (host and port) whose certificate error the user let through: their pages load, trusted or not. */
    private final Set<String> passed = new HashSet<>();
    private int[] widgets = {};
    private int notified;
    private long waited;
    private final Timers timers = new Timers();
    /** The services the run started that the system has not destroyed. */
    private final List<org.robolectric.android.controller.ServiceController<? extends Service>> services = new ArrayList<>();

    /**
     * The clock of the app's coroutines (their delays, tickers and time-outs), which reads the host's: it moves on by the
     * time the user waits too, and a thread waiting on it wakes then to run what has come due.
     */
    static final class Timers extends kotlinx.coroutines.AbstractTimeSource {
        private volatile long waited;
        private final ThreadLocal<Long> seen = ThreadLocal.withInitial(() -> 0L);
        private final Set<Thread> parked = java.util.concurrent.ConcurrentHashMap.newKeySet();

        void pass(long millis) {
            waited += millis * 1_000_000;
            parked.forEach(java.util.concurrent.locks.LockSupport::unpark);
        }

        @Override
        public long nanoTime() {
            seen.set(waited);
            return System.nanoTime() + waited;
        }

        public long currentTimeMillis() { return System.currentTimeMillis(); }
        public Runnable wrapTask(Runnable block) { return block; }
        public void trackTask() { }
        public void unTrackTask() { }
        public void registerTimeLoopThread() { }
        public void unregisterTimeLoopThread() { }

        /** Waits, unless the clock has moved since this thread last read it (its wait was reckoned before): it looks again. */
        @Override
        public void parkNanos(Object blocker, long nanos) {
            parked.add(Thread.currentThread());
            if (seen.get() == waited) java.util.concurrent.locks.LockSupport.parkNanos(blocker, nanos);
            else seen.set(waited);
            parked.remove(Thread.currentThread());
        }

        public void unpark(Thread thread) { java.util.concurrent.locks.LockSupport.unpark(thread); }
    }

    /** The system's widget service: an update for a provider goes to each widget bound to it. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The web view's title: the one of the page the run fetched for it. */
    @Implements(android.webkit.WebView.class)
    public static class Pages extends org.robolectric.shadows.ShadowWebView {
        static final java.util.Map<android.webkit.WebView, String> titles = new java.util.WeakHashMap<>();
        @org.robolectric.annotation.RealObject
        private android.webkit.WebView web;

        @Implementation
        @Override
        protected String getTitle() {
            return titles.containsKey(web) ? titles.get(web) : super.getTitle();
        }

        /** The views asked to load a page by its address: the run fetches each as it goes on (a later load replaces one not yet fetched). */
        static final Deque<android.webkit.WebView> loading = new ArrayDeque<>();

        @Implementation
        @Override
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            super.loadUrl(url, headers);
            if (!loading.contains(web)) loading.add(web);
        }

        /** A page given as data loads as the app goes on, reported under its history address ({@code about:blank} without one). */
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            new android.os.Handler(Looper.getMainLooper()).post(() -> loaded(web, historyUrl == null ? "about:blank" : historyUrl, data, null));
        }

        @Implementation
        @Override
        protected void loadData(String data, String mimeType, String encoding) {
            super.loadData(data, mimeType, encoding);
            new android.os.Handler(Looper.getMainLooper()).post(() -> loaded(web, "data:" + mimeType + "," + data, data, null));
        }
    }

    /**
     * The animations the render thread runs on a device (a view's circular reveal): no render thread draws them here,
     * so each ends as its duration passes on the run's clock, as it ends on the device.
     */
    @Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class RenderAnimations extends org.robolectric.shadows.ShadowNativeRenderNodeAnimator {
        @org.robolectric.annotation.RealObject
        private RenderNodeAnimator animator;

        @Implementation
        protected void moveToRunningState() {
            RenderAnimator running = reflector(RenderAnimator.class, animator);
            running.moveToRunningState();
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (running.getState() != 3) running.onFinished(); // not yet STATE_FINISHED (ended or cancelled)
            }, animator.getDuration());
        }
    }

    @ForType(RenderNodeAnimator.class)
    interface RenderAnimator {
        @Direct
        void moveToRunningState();

        void onFinished();

        @org.robolectric.util.reflector.Accessor("mState")
        int getState();
    }

    /**
     * A view's animation ({@code android.view.animation}) as a device's drawing of each frame runs it: Robolectric steps
     * it on the run's clock without telling the view, so here the view hears its start and, when its time is up, its end
     * (a pull to refresh's spinner calls the refresh listener then).
     */
    @Implements(android.view.animation.Animation.class)
    public static class ViewAnimations {
        @org.robolectric.annotation.RealObject
        private android.view.animation.Animation animation;

        @Implementation
        protected boolean getTransformation(long time, android.view.animation.Transformation out) {
            boolean started = animation.hasStarted(), more = reflector(LegacyAnimation.class, animation).getTransformation(time, out);
            if (started && more) return true;
            for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                View view = animated(root, animation);
                if (view == null) continue;
                AnimatedView shown = reflector(AnimatedView.class, view);
                if (!started && (shown.getPrivateFlags() & 0x10000) == 0) shown.onAnimationStart(); // not yet PFLAG_ANIMATION_STARTED
                if (!more && view.getParent() instanceof ViewGroup) reflector(AnimatingParent.class, view.getParent()).finishAnimatingView(view, animation);
            }
            return more;
        }

        private static View animated(View view, android.view.animation.Animation animation) {
            if (view.getAnimation() == animation) return view;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = animated(((ViewGroup) view).getChildAt(i), animation);
                if (found != null) return found;
            }
            return null;
        }
    }

    @ForType(android.view.animation.Animation.class)
    interface LegacyAnimation {
        @Direct
        boolean getTransformation(long time, android.view.animation.Transformation out);
    }

    @ForType(View.class)
    interface AnimatedView {
        void onAnimationStart();

        @org.robolectric.util.reflector.Accessor("mPrivateFlags")
        int getPrivateFlags();
    }

    @ForType(ViewGroup.class)
    interface AnimatingParent {
        void finishAnimatingView(View view, android.view.animation.Animation animation);
    }

    /**
     * Play services' location on a device that has a location ({@code device.location=LAT,LON}): the fused location
     * provider answers with that place (last and current location; an update a moment after updates are asked for, then
     * one each interval of the request, on the caller's looper or executor), and the location settings are on. Without the setting the device has no Play services.
     */
    @Implements(com.google.android.gms.location.LocationServices.class)
    public static class Places {
        /** The device's place now, as a provider reports it; null without the setting. */
        static android.location.Location fix(String provider) {
            String at = System.getProperty("device.location");
            if (at == null) return null;
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(Double.parseDouble(at.split(",")[0]));
            fix.setLongitude(Double.parseDouble(at.split(",")[1]));
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            return fix;
        }

        @Implementation
        protected static com.google.android.gms.location.FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return fix("fused") == null ? reflector(PlayLocation.class).getFusedLocationProviderClient(context)
                    : play(com.google.android.gms.location.FusedLocationProviderClient.class);
        }

        @Implementation
        protected static com.google.android.gms.location.FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return getFusedLocationProviderClient((Context) activity);
        }

        @Implementation
        protected static com.google.android.gms.location.SettingsClient getSettingsClient(Context context) {
            return fix("fused") == null ? reflector(PlayLocation.class).getSettingsClient(context)
                    : play(com.google.android.gms.location.SettingsClient.class);
        }

        @Implementation
        protected static com.google.android.gms.location.SettingsClient getSettingsClient(Activity activity) {
            return getSettingsClient((Context) activity);
        }

        /** The callbacks and listeners that get updates, each with the request it was last asked with. */
        static final java.util.Map<Object, Object> updating = new java.util.concurrent.ConcurrentHashMap<>();

        private static <T> T play(Class<T> type) {
            return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                android.location.Location fix = fix("fused");
                switch (method.getName()) {
                    case "getLastLocation": case "getCurrentLocation": return com.google.android.gms.tasks.Tasks.forResult(fix);
                    case "checkLocationSettings": return com.google.android.gms.tasks.Tasks.forResult(new com.google.android.gms.location.LocationSettingsResponse(
                            new com.google.android.gms.location.LocationSettingsResult(com.google.android.gms.common.api.Status.RESULT_SUCCESS,
                                    new com.google.android.gms.location.LocationSettingsStates(true, true, true, true, true, true))));
                    case "requestLocationUpdates":
                        // (request, callback or listener, looper: null is the caller's) or (request, executor, callback or listener)
                        boolean executor = args[1] instanceof java.util.concurrent.Executor;
                        Object to = executor ? args[2] : args[1];
                        Looper looper = executor ? null : args[2] != null ? (Looper) args[2] : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                        Runnable update = () -> {
                            android.location.Location now = fix("fused");
                            if (to instanceof com.google.android.gms.location.LocationCallback) {
                                ((com.google.android.gms.location.LocationCallback) to).onLocationResult(com.google.android.gms.location.LocationResult.create(List.of(now)));
                            } else {
                                ((com.google.android.gms.location.LocationListener) to).onLocationChanged(now);
                            }
                        };
                        // The first a moment after updates are asked for, as a device's fix comes, then one each interval of
                        // the request as the device's clock moves, until the updates are removed (or asked for again).
                        Object asked = new Object();
                        updating.put(to, asked);
                        android.os.Handler clock = new android.os.Handler(executor ? Looper.getMainLooper() : looper);
                        long every = ((com.google.android.gms.location.LocationRequest) args[0]).getIntervalMillis();
                        clock.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (updating.get(to) != asked) return;
                                if (executor) ((java.util.concurrent.Executor) args[1]).execute(update);
                                else update.run();
                                clock.postDelayed(this, every);
                            }
                        }, 100);
                        return com.google.android.gms.tasks.Tasks.forResult(null);
                    case "removeLocationUpdates":
                        updating.remove(args[0]);
                        return com.google.android.gms.tasks.Tasks.forResult(null);
                    case "flushLocations": return com.google.android.gms.tasks.Tasks.forResult(null);
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    case "toString": return "Play services' location at " + fix;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            }));
        }
    }

    @ForType(com.google.android.gms.location.LocationServices.class)
    interface PlayLocation {
        @org.robolectric.util.reflector.Static
        @Direct
        com.google.android.gms.location.FusedLocationProviderClient getFusedLocationProviderClient(Context context);

        @org.robolectric.util.reflector.Static
        @Direct
        com.google.android.gms.location.SettingsClient getSettingsClient(Context context);
    }

    /** Play services are there on a device that has a location (see {@link Places}). */
    @Implements(com.google.android.gms.common.GoogleApiAvailability.class)
    public static class PlayServices {
        @org.robolectric.annotation.RealObject
        private com.google.android.gms.common.GoogleApiAvailability availability;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return Places.fix("fused") != null ? com.google.android.gms.common.ConnectionResult.SUCCESS
                    : reflector(PlayAvailability.class, availability).isGooglePlayServicesAvailable(context);
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int version) {
            return Places.fix("fused") != null ? com.google.android.gms.common.ConnectionResult.SUCCESS
                    : reflector(PlayAvailability.class, availability).isGooglePlayServicesAvailable(context, version);
        }
    }

    @ForType(com.google.android.gms.common.GoogleApiAvailability.class)
    interface PlayAvailability {
        @Direct
        int isGooglePlayServicesAvailable(Context context);

        @Direct
        int isGooglePlayServicesAvailable(Context context, int version);
    }

    /**
     * The platform camera ({@code android.hardware.Camera}) of a device that has one ({@code camerax.picture}): each
     * preview frame asked for is that picture, scaled to the preview size, as its luminance (NV21, the default format).
     */
    @Implements(android.hardware.Camera.class)
    public static class Cameras extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.RealObject
        private android.hardware.Camera camera;

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(android.hardware.Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            // A frame later, on the looper of the thread that asked (the camera's), as the device's camera answers.
            if (callback != null && isPreviewing()) {
                new android.os.Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper())
                        .postDelayed(() -> callback.onPreviewFrame(frame(), camera), 33);
            }
        }

        private byte[] frame() {
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            int[] pixels = new int[size.width * size.height];
            Bitmap.createScaledBitmap(androidx.camera.lifecycle.ProcessCameraProvider.picture(), size.width, size.height, true)
                    .getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
            byte[] frame = new byte[pixels.length * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int i = 0; i < pixels.length; i++) {
                frame[i] = (byte) ((299 * (pixels[i] >> 16 & 0xff) + 587 * (pixels[i] >> 8 & 0xff) + 114 * (pixels[i] & 0xff)) / 1000);
            }
            return frame;
        }
    }

    /** The system's job scheduler: it keeps the work enqueued for a job (a JobIntentService's) and when each job was asked for. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final java.util.Map<Integer, Deque<JobWorkItem>> work = new java.util.HashMap<>();
        static final java.util.Map<Integer, Long> asked = new java.util.HashMap<>();

        @Implementation
        @Override
        public int schedule(JobInfo job) {
            asked.put(job.getId(), SystemClock.elapsedRealtime());
            return super.schedule(job);
        }

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
            return super.enqueue(job, item);
        }

        @Implementation
        @Override
        public void cancel(int id) {
            asked.remove(id);
            work.remove(id);
            super.cancel(id);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The device's Android key store, empty as the app's process starts (see DeviceKeyStore).
        java.security.Security.removeProvider("AndroidKeyStore");
        java.security.Security.addProvider(new DeviceKeyStore());
        // The app's coroutines wait on the run's clock, which wait= moves (see Timers).
        kotlinx.coroutines.AbstractTimeSourceKt.setTimeSource(timers);
        // The device's "pause app activity if unused" for this app: on (the system's default on Android 11 and later)
        // unless the setting says the user switched it off; Home asks once to switch it off while it is on.
        if ("false".equals(System.getProperty("device.pauseAppIfUnused"))) {
            Shadows.shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        }
        // The device's memory as the system reports it (the smart tool reads it): 1.5 GB of 4 GB free.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1536L << 20;
        memory.totalMem = 4096L << 20;
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The platform's install-time (normal) permissions that the manifest asks for are granted at install, as a device does.
        Shadows.shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.NFC", "android.permission.WAKE_LOCK", "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.VIBRATE");
        // The user's answer to the permission dialogs (device.allow, e.g. CAMERA,RECORD_AUDIO): given, as once allowed.
        for (String name : System.getProperty("device.allow", "").split(",")) {
            if (!name.isEmpty()) Shadows.shadowOf(app).grantPermissions("android.permission." + name);
        }
        // The device has a camera when the CameraX stand-in is given a picture.
        if (System.getProperty("camerax.picture") != null) {
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
            android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
            back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        }
        // The device's location (device.location=LAT,LON): location on, and its providers know the place.
        if (Places.fix("fused") != null) {
            org.robolectric.shadows.ShadowLocationManager locations = Shadows.shadowOf(app.getSystemService(android.location.LocationManager.class));
            locations.setLocationEnabled(true);
            for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                locations.setProviderEnabled(provider, true);
                locations.simulateLocation(Places.fix(provider));
            }
        }
        // A secure lock screen (device.secure=true): the device has the feature and the user has set one.
        if ("true".equals(System.getProperty("device.secure"))) {
            Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_SECURE_LOCK_SCREEN, true);
            Shadows.shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
            Shadows.shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        }
        // The app was installed on the device at the run's start.
        android.content.pm.PackageInfo installed = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        // ... signed, as every installed app is (the store-visit logging compares its signer with other apps').
        installed.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        baseline = baselineThreads();
        // Intents and a user's steps separated by " ; " go one after the other to the same process, each once the app rests.
        for (String spec : System.getProperty("start.intent", "").split("\\s+;\\s+")) {
            if (spec.trim().startsWith("query=")) query(Uri.parse(spec.trim().substring(6)), app);
            else if (spec.trim().matches("(type|tap|longtap|menu|swipe)=.*|back")) act(spec.trim(), app);
            else if (spec.trim().startsWith("wait=")) pass(spec.trim().substring(5));
            else deliver(parse(spec, app), app);
            runUntilRest(app);
            // A dialog or bottom sheet showing over the screen is printed after the step that opens it, as the screen is.
            View dialogRoot = showingDialog();
            if (dialogRoot != null) {
                printTexts(dialogRoot);
                draw(dialogRoot);
                for (String text : ComposeNodes.texts(dialogRoot)) System.out.println("text: " + text);
            }
            printNotifications(app);
        }
        Screen last = task.peek();
        View widget = null;
        for (int id : widgets) {
            widget = Shadows.shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
            System.out.println("widget " + id + ":");
            if (widget != null) printTexts(widget);
        }
        View dialogRoot = showingDialog();
        if (last != null && last.controller != null) {
            screenshot(last.activity().getWindow().getDecorView(), dialogRoot, "target/screenshot.png");
        } else if (dialogRoot != null) {
            screenshot(dialogRoot, null, "target/screenshot.png");
        } else if (widget != null) {
            widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            screenshot(widget, null, "target/screenshot.png");
        }
    }

    private void deliver(Intent intent, Application app) throws Exception {
        asked = intent.getComponent().getClassName();
        Class<?> type = Class.forName(asked);
        if (Service.class.isAssignableFrom(type)) {
            runService(intent);
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            if (AppWidgetProvider.class.isAssignableFrom(type) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                // The widgets of the update: placed by a launcher, which binds them to their provider (installed with the app) first.
                widgets = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                android.appwidget.AppWidgetProviderInfo provider = new android.appwidget.AppWidgetProviderInfo();
                provider.provider = intent.getComponent();
                provider.providerInfo = app.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
                Shadows.shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
                for (int id : widgets) Shadows.shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, intent.getComponent());
            }
            // Delivered as the system delivers it: with its pending result, which the receiver may set or finish later.
            BroadcastReceiver receiver = type.asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance();
            receiver.setPendingResult(new BroadcastReceiver.PendingResult(Activity.RESULT_OK, null, null, 0, true, false, null, 0, 0));
            receiver.onReceive(app, intent);
            System.out.println("delivered to receiver " + type.getName());
        } else {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * A user's step on the showing dialog or the screen on top. Its target is a view's id name (the app's, or the
     * platform's as {@code android:id/NAME}), with {@code :VALUE} after it; else the whole target is a text or content
     * description shown, in views (the nearest clickable view around it is pressed) or in Compose.
     * {@code type=} sets the text and presses enter on it as a keyboard does, {@code tap=} clicks the view or, on a
     * list ({@code AdapterView}, {@code RecyclerView}), the item at the position given; {@code longtap=} long-presses them.
     */
    private void act(String spec, Application app) {
        String target = spec.substring(spec.indexOf('=') + 1);
        java.util.regex.Matcher parts = java.util.regex.Pattern.compile("((?:android:id/)?[^:]+)(?::(.*))?").matcher(target);
        parts.matches();
        String name = parts.group(1), value = parts.group(2);
        int id = name.startsWith("android:") ? app.getResources().getIdentifier(name, null, null)
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        Screen top = task.peek();
        if (spec.equals("back")) {
            // The system's back: the showing dialog's, else the screen's (its back dispatcher's callbacks, else it finishes).
            if (showingDialog() != null) ShadowDialog.getLatestDialog().onBackPressed();
            else top.activity().onBackPressed();
            System.out.println("back");
            return;
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView items = showingDialog() != null && dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
        if (spec.startsWith("menu=") && items != null && items.getCount() > 0 && items.getItemAtPosition(0) instanceof android.view.MenuItem) {
            // A context menu open (after a long press, or the app's openContextMenu): its item is pressed in its list.
            for (int i = 0; i < items.getCount(); i++) {
                android.view.MenuItem item = (android.view.MenuItem) items.getItemAtPosition(i);
                if (item.getItemId() == id || target.contentEquals(item.getTitle())) {
                    System.out.println("menu: " + item.getTitle());
                    items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getItemIdAtPosition(i));
                    return;
                }
            }
            throw new IllegalStateException("no context menu item " + target);
        }
        if (spec.startsWith("menu=")) {
            // The options menu, as the system makes it: the screen's items and its fragments'; the item of that id name or title is pressed.
            android.view.Menu menu = new org.robolectric.fakes.RoboMenu(top.activity());
            top.activity().onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
            top.activity().onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == id || target.contentEquals(menu.getItem(i).getTitle())) {
                    System.out.println("menu: " + menu.getItem(i).getTitle());
                    top.activity().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                    return;
                }
            }
            throw new IllegalStateException("no menu item " + target);
        }
        List<View> roots = new ArrayList<>();
        roots.addAll(popups());
        if (showingDialog() != null) roots.add(showingDialog());
        if (top != null && top.controller != null) roots.add(top.activity().getWindow().getDecorView());
        View view = null;
        for (View root : roots) if (view == null && id != 0) view = root.findViewById(id);
        roots.forEach(StartRun::draw);
        if (view == null) {
            for (View root : roots) {
                if (spec.startsWith("type=") && value != null && ComposeNodes.type(root, name, value)) {
                    System.out.println("typed: " + name + ": " + value);
                    return;
                }
            }
            name = target;
            value = null;
            for (View root : roots) if (view == null) view = shown(root, target);
            for (View root : roots) {
                if (view == null && spec.matches("(long)?tap=.*") && ComposeNodes.click(root, target, spec.startsWith("longtap="))) {
                    System.out.println((spec.startsWith("longtap=") ? "long-tapped: " : "tapped: ") + target);
                    return;
                }
            }
        }
        if (view == null) throw new IllegalStateException("no view " + name + " for " + spec);
        if (spec.startsWith("type=")) {
            TextView box = (TextView) view;
            box.setText(value);
            box.requestFocus();
            // Robolectric keeps a text box's editor listener in its shadow; the box gets it, as on a device.
            TextView.OnEditorActionListener listener = Shadows.shadowOf(box).getOnEditorActionListener();
            reflector(EditorListener.class, box).setOnEditorActionListener(listener);
            // Enter as a keyboard presses it: the box's IME action; the key through the window when no listener takes it.
            EditorInfo editor = new EditorInfo();
            box.onCreateInputConnection(editor);
            if (listener == null || !listener.onEditorAction(box, editor.imeOptions & EditorInfo.IME_MASK_ACTION, null)) {
                android.view.Window.Callback window = view.getRootView() == showingDialog() ? ShadowDialog.getLatestDialog() : top.activity();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            }
            System.out.println("typed: " + name + ": " + value);
        } else if (spec.startsWith("swipe=")) {
            // A finger from the part of the view that shows in the window across half the screen, in the direction given
            // (down pulls to refresh, up scrolls a list on, past its edge too: the list keeps the gesture).
            android.graphics.Rect shows = new android.graphics.Rect();
            if (!view.getGlobalVisibleRect(shows)) throw new IllegalStateException("no part of " + name + " in the window for " + spec);
            float dx = "left".equals(value) ? -0.5f : "right".equals(value) ? 0.5f : 0, dy = "up".equals(value) ? -0.5f : "down".equals(value) ? 0.5f : 0;
            float x = shows.left + shows.width() * (0.5f - dx / 2), y = shows.top + shows.height() * (0.5f - dy / 2);
            android.view.Window.Callback window = view.getRootView() == showingDialog() ? ShadowDialog.getLatestDialog() : top.activity();
            long time = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                float step = Math.min(i, 10) / 10f;
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i * 16L, action,
                        x + dx * view.getRootView().getWidth() * step, y + dy * view.getRootView().getHeight() * step, 0));
            }
            System.out.println("swiped " + value + ": " + name);
        } else if (!view.isEnabled()) {
            // A view the app has disabled (a row, its text, a list) takes no tap, as on a device.
            System.out.println("not enabled: " + name);
        } else if (spec.startsWith("longtap=") && view instanceof AdapterView && value != null) {
            // A list's long press: its item listener, else the item's context menu.
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(value);
            list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
            System.out.println("long-tapped: " + name + " item " + position);
        } else if (view instanceof AdapterView && value != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(value);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            System.out.println("tapped: " + name + " item " + position);
        } else if (view instanceof RecyclerView && value != null) {
            // The row is brought into the list's view first, as the user scrolls to it.
            RecyclerView list = (RecyclerView) view;
            int position = Integer.parseInt(value);
            list.scrollToPosition(position);
            runMainLooper();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row == null) throw new IllegalStateException("no row " + position + " for " + spec);
            if (!row.itemView.isEnabled()) {
                System.out.println("not enabled: " + name + " row " + position);
                return;
            }
            if (spec.startsWith("longtap=")) row.itemView.performLongClick();
            else row.itemView.performClick();
            System.out.println((spec.startsWith("longtap=") ? "long-tapped: " : "tapped: ") + name + " row " + position);
        } else if (spec.startsWith("longtap=")) {
            view.performLongClick();
            System.out.println("long-tapped: " + name);
        } else if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // A finger on a list's row: the list chooses the row's item.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            System.out.println("tapped: " + name);
        } else {
            view.performClick();
            System.out.println("tapped: " + name);
        }
    }

    @ForType(TextView.class)
    interface EditorListener {
        @Direct
        void setOnEditorActionListener(TextView.OnEditorActionListener listener);
    }

    /**
     * The view that shows {@code label} as its text or content description, or the nearest clickable view around it;
     * in a list ({@code AdapterView}) its row.
     */
    private static View shown(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (label.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            View pressed = view;
            while (!pressed.isClickable() && !(pressed.getParent() instanceof AdapterView) && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
            return pressed.isClickable() || pressed.getParent() instanceof AdapterView ? pressed : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The user leaves the device for a while ({@code wait=30s}, {@code 15m}, {@code 2h}): its clock moves on, the app's
     * coroutine timers' too, and what comes due meanwhile (alarms, jobs, the app's delayed work) runs as the run waits next.
     */
    private void pass(String span) {
        long millis = Long.parseLong(span.substring(0, span.length() - 1))
                * java.util.Map.of('s', 1_000L, 'm', 60_000L, 'h', 3_600_000L).get(span.charAt(span.length() - 1));
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        timers.pass(millis);
        waited += millis;
        System.out.println("waited: " + span);
    }

    /**
     * An alarm of the app that has come due on the device's clock goes off: the system sends its intent (or calls its
     * listener). The device's wall clock is the host's (which the app's own code reads) plus the time the user waited.
     */
    private boolean alarmDue(Application app) {
        org.robolectric.shadows.ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())) {
                System.out.println("alarm: " + (alarm.operation != null ? Shadows.shadowOf(alarm.operation).getSavedIntent() : alarm.getTag()));
                alarms.fireAlarm(alarm);
                return true;
            }
        }
        return false;
    }

    /**
     * A job of the app whose time has come (its delay, or its period since it last ran) runs as the system runs it:
     * its service is bound and told to start the job, and hands out the job's enqueued work one by one; the service
     * goes once the job says it is finished. A one-off job is done then.
     */
    private static boolean jobDue(Application app) throws Exception {
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long since = SystemClock.elapsedRealtime() - Jobs.asked.getOrDefault(job.getId(), 0L);
            if (since < (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis())) continue;
            Deque<JobWorkItem> work = Jobs.work.getOrDefault(job.getId(), new ArrayDeque<>());
            if (job.isPeriodic()) Jobs.asked.put(job.getId(), SystemClock.elapsedRealtime());
            else scheduler.cancel(job.getId());
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            org.robolectric.android.controller.ServiceController<? extends Service> service =
                    Robolectric.buildService(type, new Intent().setComponent(job.getService())).create();
            android.os.Binder token = new android.os.Binder();
            android.app.job.IJobCallback callback = (android.app.job.IJobCallback) java.lang.reflect.Proxy.newProxyInstance(
                    android.app.job.IJobCallback.class.getClassLoader(), new Class<?>[] {android.app.job.IJobCallback.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "dequeueWork": return work.poll();
                            case "jobFinished": service.destroy(); return null;
                            case "asBinder": return token;
                            case "hashCode": return System.identityHashCode(proxy);
                            case "equals": return proxy == args[0];
                            case "toString": return "job " + job.getId();
                            default: return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                        }
                    });
            token.attachInterface(callback, "android.app.job.IJobCallback");
            android.app.job.IJobService.Stub.asInterface(service.get().onBind(service.getIntent())).startJob(new JobParameters(token, null,
                    job.getId(), job.getExtras(), job.getTransientExtras(), job.getClipData(), 0, false, false, false, null, null, null));
            System.out.println("started job " + type.getName());
            return true;
        }
        return false;
    }

    /** Another app's query of a content provider's address: prints each row, column by column. */
    private static void query(Uri uri, Application app) {
        try (android.database.Cursor rows = app.getContentResolver().query(uri, null, null, null, null)) {
            System.out.println("query " + uri + ": " + (rows == null ? "no provider" : rows.getCount() + " rows"));
            while (rows != null && rows.moveToNext()) {
                StringBuilder row = new StringBuilder("row:");
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    row.append(' ').append(rows.getColumnName(i)).append('=')
                            .append(rows.getType(i) == android.database.Cursor.FIELD_TYPE_BLOB ? "(blob)" : rows.getString(i));
                }
                System.out.println(row);
            }
        }
    }

    private void runUntilRest(Application app) throws Exception {
        Screen printed = null;
        for (int step = 0; step < MAX_STEPS; step++) {
            settle();
            if (alarmDue(app) || jobDue(app)) continue;
            Intent service = Shadows.shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            Screen top = task.peek();
            if (started(app, top)) {
                if (task.peek() != top) {
                    if (top != null && top.resumed && top != printed) print(printed = top);
                    pauseTop(top);
                }
                continue;
            }
            if (top == null) break;
            if (top.controller == null) {
                build(top);
                continue;
            }
            if (top != printed) print(printed = top);
            if (top.activity().isFinishing()) {
                finish(task.pop());
                continue;
            }
            if (finishedBelow()) continue;
            if (!top.resumed) {
                top.controller.restart();
                if (top.result != null) top.result.run();
                top.result = null;
                top.controller.resume().windowFocusChanged(true);
                top.resumed = true;
                continue;
            }
            if (redirected(top.activity().getWindow().getDecorView())) continue;
            if (surfaced(top.activity().getWindow().getDecorView())) continue;
            if (!answer(top)) break;
            printed = null;
        }
    }

    /** Takes up the activities started since the last look: the last one comes on top, those before it below. */
    private boolean started(Application app, Screen top) throws Exception {
        List<Screen> next = new ArrayList<>();
        boolean answeredPermissions = false;
        ShadowActivity.IntentForResult started;
        while ((started = Shadows.shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            Activity caller = top != null && top.controller != null ? top.activity() : null;
            if (PERMISSIONS.equals(intent.getAction()) && caller != null) {
                // The system's permission dialog, answered as the user does (device.allow), else "don't allow".
                String[] names = intent.getStringArrayExtra(PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    results[i] = app.checkSelfPermission(names[i]);
                }
                System.out.println("permissions asked: " + Arrays.toString(names) + ", allowed: " + Arrays.toString(results).replace("-1", "no").replace("0", "yes"));
                Intent answer = new Intent().putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, results);
                Shadows.shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, answer);
                answeredPermissions = true;
                continue;
            }
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                    System.out.println("started outside the app: " + intent);
                    continue;
                }
                intent = new Intent(intent).setComponent(new ComponentName(app, info.activityInfo.name));
            }
            next.add(new Screen(intent, started.requestCode, caller));
        }
        if (next.isEmpty()) return answeredPermissions;
        // Robolectric hands the latest first; the system puts the last one started on top.
        java.util.Collections.reverse(next);
        for (Screen screen : next) {
            System.out.println("started activity " + screen.intent.getComponent().getClassName());
            int flags = screen.intent.getFlags(), mode = app.getPackageManager().getActivityInfo(screen.intent.getComponent(), 0).launchMode;
            // A singleTop or singleTask screen on top, or a singleTask one below, takes the intent in onNewIntent.
            boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK, singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            if (singleTop && task.peek() != null && task.peek().controller != null && task.peek().intent.getComponent().equals(screen.intent.getComponent())
                    || singleTask && contains(screen.intent.getComponent())) {
                while (!task.peek().intent.getComponent().equals(screen.intent.getComponent())) destroy(task.pop());
                task.peek().controller.newIntent(screen.intent);
                continue;
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                while (!task.isEmpty()) destroy(task.pop());
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && contains(screen.intent.getComponent())) {
                while (!task.peek().intent.getComponent().equals(screen.intent.getComponent())) destroy(task.pop());
                task.pop().controller.newIntent(screen.intent);
            }
            task.push(screen);
        }
        return true;
    }

    private boolean contains(ComponentName component) {
        for (Screen screen : task) if (screen.controller != null && screen.intent.getComponent().equals(component)) return true;
        return false;
    }

    private void build(Screen screen) throws Exception {
        screen.controller = Robolectric.buildActivity(
                Class.forName(screen.intent.getComponent().getClassName()).asSubclass(Activity.class), screen.intent).setup();
        // The screen on top has the window focus, as the system gives it.
        screen.controller.windowFocusChanged(true);
        screen.resumed = true;
    }

    private static void pauseTop(Screen top) {
        if (top != null && top.controller != null && top.resumed && !top.activity().isFinishing()) {
            top.controller.windowFocusChanged(false).pause().stop();
            top.resumed = false;
        }
    }

    /** Screens under the top that finished go at once. */
    private boolean finishedBelow() {
        for (Screen screen : new ArrayList<>(task)) {
            if (screen != task.peek() && screen.controller != null && screen.activity().isFinishing()) {
                task.remove(screen);
                finish(screen);
                return true;
            }
        }
        return false;
    }

    /** A finished screen goes; the screen that asked for its result gets it when it comes back on top. */
    private void finish(Screen done) {
        ShadowActivity shadow = Shadows.shadowOf(done.activity());
        System.out.println("finished " + done.activity().getClass().getName());
        destroy(done);
        if (done.requestCode < 0 || done.caller == null) return;
        Runnable result = () -> Shadows.shadowOf(done.caller).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
        for (Screen screen : task) {
            if (screen.controller != null && screen.activity() == done.caller) {
                screen.result = result;
                return;
            }
        }
        result.run();
    }

    private static void destroy(Screen screen) {
        if (screen.controller == null) return;
        if (screen.resumed) screen.controller.pause();
        screen.controller.stop().destroy();
        screen.resumed = false;
    }

    private void runService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // An implicit intent goes to the service of the manifest that answers it.
            ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("no service answers " + intent);
                return;
            }
            intent = new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        System.out.println("started service " + type.getName());
    }

    /**
     * Answers a step of the first start as a user would: agrees to the terms; on a tutorial or the sign-in screen
     * offered on the way (not the screen asked for), taps its skip, later or done button, or goes back.
     */
    private boolean answer(Screen top) throws Exception {
        Activity shown = top.activity();
        View dialogRoot = showingDialog();
        Context context = shown.getApplicationContext();
        int agree = context.getResources().getIdentifier("ButtonPositive", "id", context.getPackageName());
        if (dialogRoot != null && dialogRoot.findViewById(agree) != null) {
            printTexts(dialogRoot);
            screenshot(shown.getWindow().getDecorView(), dialogRoot, "target/screenshot-agreement.png");
            System.out.println("agreed: " + ((TextView) dialogRoot.findViewById(agree)).getText());
            dialogRoot.findViewById(agree).performClick();
            return true;
        }
        String name = shown.getClass().getName();
        if (name.equals(asked) || !(name.contains(".tutorial.") || name.startsWith("jp.co.weltalin.yconnect."))) return false;
        View root = shown.getWindow().getDecorView(), skip = find(root, shown, "(?i).*(skip|later|done).*");
        if (skip == null) skip = find(root, shown, "(?i).*allow.*");
        if (skip != null) {
            System.out.println("tapped: " + shown.getResources().getResourceEntryName(skip.getId()));
            skip.performClick();
        } else {
            System.out.println("back on " + name);
            shown.onBackPressed();
        }
        return true;
    }

    /**
     * The web view's navigation, for a page on this machine: a page that the server answers with a redirect goes on to
     * its target, which the page's client may take (a sign-in answer to the app's URI scheme).
     */
    private boolean redirected(View view) throws Exception {
        if (view instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = web.getUrl();
            // Pages on this machine; a built-in *.example address is a host the device cannot find.
            if (url == null || !url.matches("https?://127\\.0\\.0\\.1:.*|https?://[^/:?#]+\\.example([/:?#].*)?") || url.equals(fetched.put(web, url))) return false;
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            android.webkit.WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
            java.security.cert.X509Certificate[] untrusted = new java.security.cert.X509Certificate[1];
            if (http instanceof javax.net.ssl.HttpsURLConnection) {
                ((javax.net.ssl.HttpsURLConnection) http).setSSLSocketFactory(trust(untrusted, passed.contains(Uri.parse(url).getAuthority())));
            }
            int status;
            try {
                status = http.getResponseCode();
            } catch (java.io.IOException e) {
                if (untrusted[0] != null) {
                    // A certificate the device does not trust: the client is asked, as the platform asks; the handler's
                    // proceed loads the page all the same (and later ones of that server), its cancel stops it.
                    android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
                        @Override
                        public void proceed() {
                            passed.add(Uri.parse(url).getAuthority());
                            Pages.loading.add(web);
                        }

                        @Override
                        public void cancel() {
                            System.out.println("page stopped: " + url);
                        }
                    };
                    System.out.println("page's certificate not trusted: " + url);
                    if (client != null) client.onReceivedSslError(web, handler, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, untrusted[0], url));
                    else handler.cancel();
                    return true;
                }
                // No page (host unknown, connection refused): the client hears the load fail between its start and its
                // end, which does not come when the client has loaded another page meanwhile.
                int code = e instanceof java.net.UnknownHostException ? android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                        : e instanceof java.net.ConnectException ? android.webkit.WebViewClient.ERROR_CONNECT : android.webkit.WebViewClient.ERROR_UNKNOWN;
                android.webkit.WebResourceError error = new android.webkit.WebResourceError() {
                    public int getErrorCode() { return code; }
                    public CharSequence getDescription() { return e.toString(); }
                };
                if (client != null) client.onPageStarted(web, url, null);
                if (client != null) client.onReceivedError(web, request(url, false), error);
                if (client != null && url.equals(web.getUrl())) client.onPageFinished(web, url);
                System.out.println("page fails: " + url + ": " + e);
                return true;
            }
            String location = status / 100 == 3 ? http.getHeaderField("Location") : null;
            if (location == null) {
                // The page loads (an HTTP error page too, which its client hears of).
                String html = status == 200 ? new String(http.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8) : "";
                android.webkit.WebResourceResponse failed = status < 400 ? null : new android.webkit.WebResourceResponse("text/html", "utf-8",
                        status, java.util.Objects.requireNonNullElse(http.getResponseMessage(), "Error"), java.util.Map.of(), null);
                if (!url.equals(web.copyBackForwardList().getCurrentItem() == null ? null : web.copyBackForwardList().getCurrentItem().getUrl())) {
                    Shadows.shadowOf(web).pushEntryToHistory(url);
                }
                http.disconnect();
                loaded(web, url, html, failed);
                return true;
            }
            http.disconnect();
            System.out.println("page redirects to: " + location);
            // As the platform asks: the request form, whose default asks the address form.
            if (client == null || !client.shouldOverrideUrlLoading(web, request(location, true))) web.loadUrl(location);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (redirected(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    /** The device's trust in a server's certificate: the system's, or any with {@code passed}; one it refuses is kept in {@code untrusted}. */
    private static javax.net.ssl.SSLSocketFactory trust(java.security.cert.X509Certificate[] untrusted, boolean passed) throws Exception {
        javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        factory.init((java.security.KeyStore) null);
        javax.net.ssl.X509TrustManager system = (javax.net.ssl.X509TrustManager) factory.getTrustManagers()[0];
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(null, new javax.net.ssl.TrustManager[] {new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String type) throws java.security.cert.CertificateException {
                system.checkClientTrusted(chain, type);
            }

            public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String type) throws java.security.cert.CertificateException {
                try {
                    system.checkServerTrusted(chain, type);
                } catch (java.security.cert.CertificateException e) {
                    if (passed) return;
                    untrusted[0] = chain[0];
                    throw e;
                }
            }

            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        }}, null);
        return context.getSocketFactory();
    }

    /** A page loads: the app's clients hear its start, an HTTP error, its title and its end, as a browser reports them. */
    private static void loaded(android.webkit.WebView web, String url, String html, android.webkit.WebResourceResponse failed) {
        java.util.regex.Matcher title = java.util.regex.Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
        Pages.titles.put(web, title.find() ? title.group(1).trim() : url);
        android.webkit.WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        android.webkit.WebChromeClient chrome = Shadows.shadowOf(web).getWebChromeClient();
        if (client != null) client.onPageStarted(web, url, null);
        if (client != null && failed != null) client.onReceivedHttpError(web, request(url, false), failed);
        if (chrome != null) chrome.onReceivedTitle(web, web.getTitle());
        if (chrome != null) chrome.onProgressChanged(web, 100);
        if (client != null) client.onPageFinished(web, url);
        System.out.println("page loaded: " + web.getTitle() + (failed == null ? "" : " (" + failed.getStatusCode() + ")"));
    }

    /** The main frame's request for {@code url}, as the web view gives it to its client. */
    private static android.webkit.WebResourceRequest request(String url, boolean redirect) {
        return new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
    }

    /**
     * A texture view's surface, as the device's hardware drawing makes it once the view is laid out: the view gets its
     * surface texture and its listener hears that it is available (the barcode reader's camera preview starts then).
     */
    static boolean surfaced(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof android.view.TextureView && view.getWidth() > 0 && ((android.view.TextureView) view).getSurfaceTexture() == null) {
            android.view.TextureView texture = (android.view.TextureView) view;
            texture.setSurfaceTexture(new android.graphics.SurfaceTexture(false));
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), view.getWidth(), view.getHeight());
            }
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (surfaced(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static View find(View view, Activity activity, String names) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int id = view.getId();
        if (id != View.NO_ID && (id >>> 24) == 0x7f && view.isClickable() && view.isEnabled()
                && activity.getResources().getResourceEntryName(id).matches(names)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), activity, names);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lets the app run until it rests: the main looper runs what is due as its clock moves with the real one, and the
     * app is idle once none of its threads runs (a request in flight reads its socket) for {@link #QUIET_MILLIS}; at
     * most {@link #WAIT_MILLIS}.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS, quiet = 0;
        List<String> busy = List.of();
        while (quiet < QUIET_MILLIS && System.currentTimeMillis() < end) {
            runMainLooper();
            // A service that stopped itself goes at once: the system destroys it (its onDestroy runs on the main thread).
            for (org.robolectric.android.controller.ServiceController<? extends Service> service : new ArrayList<>(services)) {
                if (!Shadows.shadowOf(service.get()).isStoppedBySelf()) continue;
                services.remove(service.destroy());
                System.out.println("stopped service " + service.get().getClass().getName());
            }
            // The pages the app asked for meanwhile are fetched now, as a browser fetches them, not once the app rests.
            for (android.webkit.WebView web; (web = Pages.loading.poll()) != null; ) {
                fetched.remove(web);
                redirected(web);
            }
            busy = busyThreads(baseline);
            quiet = busy.isEmpty() ? quiet + STEP_MILLIS : 0;
            Thread.sleep(STEP_MILLIS);
        }
        if (quiet < QUIET_MILLIS) System.out.println("still busy after " + WAIT_MILLIS + " ms: " + busy);
    }

    /**
     * Runs the main looper's tasks due within the next {@link #STEP_MILLIS} of its clock, for at most that long in real
     * time: a running animation (one frame after the other) is drawn while the app rests, as on a device.
     */
    public static void runMainLooper() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long target = SystemClock.uptimeMillis() + STEP_MILLIS, end = System.currentTimeMillis() + STEP_MILLIS;
        while (System.currentTimeMillis() < end) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > target) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, target - SystemClock.uptimeMillis())));
                return;
            }
            looper.runOneTask();
        }
    }

    /**
     * The app's threads that run Java code, wait for a lock or read a socket; one waiting in native code (RenderThread)
     * or for its next work (a looper between its messages, a pool's worker between its tasks: woken as the clock moves,
     * it may be caught running on its way back to wait) rests; the build tool's RMI connections and the threads of
     * {@code baseline} are not the app's (tests wait with these too).
     */
    public static List<String> busyThreads(Set<Long> baseline) {
        List<String> busy = new ArrayList<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stack = entry.getValue();
            if (thread == Thread.currentThread() || baseline.contains(thread.getId()) || stack.length == 0
                    || thread.getName().startsWith("RMI ") || waitsForWork(stack)) continue;
            Thread.State state = thread.getState();
            if (state == Thread.State.BLOCKED || state == Thread.State.RUNNABLE && (!stack[0].isNativeMethod() || readsSocket(stack))) {
                busy.add(thread.getName());
            }
        }
        return busy;
    }

    private static boolean waitsForWork(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            String at = frame.getClassName() + "." + frame.getMethodName();
            if (at.equals("android.os.MessageQueue.next") || at.equals("java.util.concurrent.ThreadPoolExecutor.getTask")
                    || at.equals("java.util.concurrent.ForkJoinPool.awaitWork")
                    || at.equals("kotlinx.coroutines.scheduling.CoroutineScheduler$Worker.park")) return true;
        }
        return false;
    }

    /** A request in flight: a socket read or write that is not a test's server (MockWebServer) waiting for its next one. */
    private static boolean readsSocket(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) if (frame.getClassName().startsWith("okhttp3.mockwebserver.")) return false;
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName();
            if (name.startsWith("java.net.") || name.startsWith("sun.nio.ch.") || name.startsWith("javax.net.ssl.")) return true;
        }
        return false;
    }

    /** The threads that were there before the app (the JVM's, the build tool's: see StartApp). */
    private static Set<Long> baselineThreads() {
        Set<Long> ids = new HashSet<>();
        String given = System.getProperty("start.threads");
        if (given != null && !given.isEmpty()) {
            for (String id : given.split(",")) ids.add(Long.parseLong(id));
        } else {
            for (Thread thread : Thread.getAllStackTraces().keySet()) ids.add(thread.getId());
        }
        return ids;
    }

    private static void print(Screen screen) {
        Activity shown = screen.activity();
        if (shown.isFinishing()) return;
        System.out.println("screen: " + shown.getClass().getName());
        List<View> roots = new ArrayList<>(List.of(shown.getWindow().getDecorView()));
        roots.addAll(popups());
        for (View root : roots) {
            printTexts(root);
            draw(root);
            for (String text : ComposeNodes.texts(root)) System.out.println("text: " + text);
        }
    }

    /** The notifications posted since the last look, as the user sees them: title and text. */
    private void printNotifications(Application app) {
        List<android.app.Notification> posted = Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
        for (android.app.Notification notification : posted.subList(Math.min(notified, posted.size()), posted.size())) {
            System.out.println("notification: " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        notified = posted.size();
    }

    /** The popups shown over the screen (a Compose dropdown menu): windows of their own. */
    private static List<View> popups() {
        List<View> shown = new ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (window.isShown() && type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) shown.add(window);
        }
        return shown;
    }

    private static View showingDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * {@code component=CLASS action=ACTION data=URI flags=0x10000000 extra.KEY=VALUE}; a value may name its type as the components
     * read it: {@code int:5}, {@code long:5}, {@code boolean:true}, {@code double:1.5}, {@code int[]:1,2},
     * {@code long[]:1,2} (otherwise a string).
     */
    private static Intent parse(String spec, Context context) {
        Intent intent = new Intent();
        for (String part : spec.trim().split("\\s+")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String key = part.substring(0, eq), value = part.substring(eq + 1);
            if (key.equals("component")) intent.setComponent(new ComponentName(context, value));
            else if (key.equals("action")) intent.setAction(value);
            else if (key.equals("data")) intent.setData(Uri.parse(value));
            else if (key.equals("flags")) intent.addFlags(Integer.decode(value));
            else if (key.startsWith("extra.")) putExtra(intent, key.substring(6), value);
        }
        if (intent.getComponent() == null) {
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) found = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("nothing answers " + intent);
            ResolveInfo info = found.get(0);
            String name = info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
            intent.setComponent(new ComponentName(context, name));
        }
        return intent;
    }

    private static void putExtra(Intent intent, String key, String value) {
        int colon = value.indexOf(':');
        String type = colon < 0 ? "" : value.substring(0, colon), v = value.substring(colon + 1);
        switch (type) {
            case "int": intent.putExtra(key, Integer.parseInt(v)); break;
            case "long": intent.putExtra(key, Long.parseLong(v)); break;
            case "boolean": intent.putExtra(key, Boolean.parseBoolean(v)); break;
            case "double": intent.putExtra(key, Double.parseDouble(v)); break;
            case "int[]": intent.putExtra(key, Arrays.stream(v.split(",")).mapToInt(Integer::parseInt).toArray()); break;
            case "long[]": intent.putExtra(key, Arrays.stream(v.split(",")).mapToLong(Long::parseLong).toArray()); break;
            default: intent.putExtra(key, value);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.webkit.WebView && ((android.webkit.WebView) view).getUrl() != null) {
            System.out.println("page: " + ((android.webkit.WebView) view).getUrl());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /** Draws the window once, off screen: Compose lays out what it shows (a list's rows) as it draws. */
    private static void draw(View root) {
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void screenshot(View root, View dialogRoot, String path) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((width - dialogRoot.getWidth()) / 2f, Math.max(0, (height - dialogRoot.getHeight()) / 2f));
            dialogRoot.draw(canvas);
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
