package jp.co.weltalin.android.yjtop.start;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.Comparator;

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
}
