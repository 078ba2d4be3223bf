package jp.co.weltalin.android.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Distribution settings of this build (the store to update from, the device pattern it targets),
 * read from the asset file {@value #ASSET_FILE} as key=value lines. Without the file every value
 * is null.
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
     * Reloads the values from the asset file.
     */
    public void updateFromAssetFile() {
        mValues.clear();
        try (InputStream in = mContext.getAssets().open(ASSET_FILE)) {
            mValues.load(in);
        } catch (IOException e) {
            // No distribution file: no values.
        }
    }

    public String getString(String key) {
        return mValues.getProperty(key);
    }
}
