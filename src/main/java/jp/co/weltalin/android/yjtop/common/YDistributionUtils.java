package jp.co.weltalin.android.yjtop.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * The distribution values of this install (campaign code, carrier, start extra): the build's asset
 * file {@value #FILE} as key=value lines, overlaid by the values written since (kept in the app's
 * files under the same name). Without either file every value is null.
 */
public final class YDistributionUtils {

    private static final String FILE = "distribution.properties";
    private static final Properties sValues = new Properties();

    private YDistributionUtils() {
    }

    public static synchronized void updateFromAssetFile() {
        final Context context = YJAApplication.getAppContext();
        sValues.clear();
        try (InputStream in = context.getAssets().open(FILE)) {
            sValues.load(in);
        } catch (IOException e) {
            // No distribution file in this build.
        }
        final File written = new File(context.getFilesDir(), FILE);
        if (written.exists()) {
            try (InputStream in = new FileInputStream(written)) {
                sValues.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized String getString(String key) {
        return sValues.getProperty(key);
    }

    public static synchronized void putString(String key, String value) {
        sValues.setProperty(key, value);
    }

    /** Keeps the values as they are now for the next updateFromAssetFile. */
    public static synchronized void write() {
        final File file = new File(YJAApplication.getAppContext().getFilesDir(), FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            sValues.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
