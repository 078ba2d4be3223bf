package jp.co.weltalin.android.yjtop.start;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.compose.ui.platform.AndroidUiDispatcher;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.lang.reflect.Field;
import java.util.Comparator;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.EmptyCoroutineContext;

import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * The manifest's Application as a new process of the app gets it, for every Robolectric test and the start command
 * (named in robolectric.properties): the system creates each content provider of the manifest (PicassoProvider,
 * androidx.startup's InitializationProvider with WorkManager's initializer, YASInitContentProvider, ...), the
 * highest initOrder first, before the Application's onCreate; Robolectric does not.
 * A sandbox keeps library singletons (androidx.startup, WorkManager, Picasso) from one test to the next.
 */
public class StartApplication extends YJAApplication {

    @Override
    public void onCreate() {
        restartComposeDispatcher();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            if (providers != null) {
                Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> info.initOrder).reversed());
                for (ProviderInfo info : providers) {
                    ContentProvider provider = Class.forName(info.name).asSubclass(ContentProvider.class)
                            .getDeclaredConstructor().newInstance();
                    provider.attachInfo(this, info);
                    for (String authority : info.authority.split(";")) {
                        ShadowContentResolver.registerProviderInternal(authority, provider);
                    }
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("a provider of the manifest cannot be created", e);
        }
        super.onCreate();
    }

    /**
     * Compose's main-thread dispatcher is made once per JVM and posts its looper message only when none is scheduled.
     * Robolectric empties the main looper after each test: when a test ends with a Compose dispatch scheduled (a
     * running animation, a pending effect), that message is gone and the dispatcher never posts again, so no later
     * test's screen would recompose or start its effects. Its flags are cleared and it posts once more.
     */
    private static void restartComposeDispatcher() {
        AndroidUiDispatcher main = (AndroidUiDispatcher) AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        try {
            Field lock = AndroidUiDispatcher.class.getDeclaredField("lock");
            lock.setAccessible(true);
            synchronized (lock.get(main)) {
                for (String name : new String[]{"scheduledTrampolineDispatch", "scheduledFrameDispatch"}) {
                    Field scheduled = AndroidUiDispatcher.class.getDeclaredField(name);
                    scheduled.setAccessible(true);
                    scheduled.setBoolean(main, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Compose's dispatcher has changed", e);
        }
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> { });
    }
}
