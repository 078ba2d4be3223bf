package jp.co.weltalin.android.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Distribution settings of this build (the store to update from, the device pattern it targets,
 * campaign code, carrier), read from the asset file {@value #ASSET_FILE} as key=value lines and
 * overlaid by the values written since (kept in the app's files under the same name). Without
 * either file every value is null.
 */
public class YDistributionUtils {

    static final String ASSET_FILE = "distribution.properties";

    private final Context mContext;
    private final Properties mValues = new Properties();

    public YDistributionUtils(Context context) {
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Reads the values once at the start; throws IllegalStateException without a context.
     */
    public static YDistributionUtils init(Context context) {
        YDistributionUtils dist = new YDistributionUtils(context);
        dist.updateFromAssetFile();
        return dist;
    }

    /**
     * Reloads the values from the asset file and the values written since.
     */
    public void updateFromAssetFile() {
        mValues.clear();
        try (InputStream in = mContext.getAssets().open(ASSET_FILE)) {
            mValues.load(in);
        } catch (IOException e) {
            // No distribution file: no values.
        }
        final File written = new File(mContext.getFilesDir(), ASSET_FILE);
        if (written.exists()) {
            try (InputStream in = new FileInputStream(written)) {
                mValues.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(String key) {
        return mValues.getProperty(key);
    }

    public void putString(String key, String value) {
        mValues.setProperty(key, value);
    }

    /** Keeps the values as they are now for the next updateFromAssetFile. */
    public void write() {
        try (OutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), ASSET_FILE))) {
            mValues.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
