package jp.co.weltalin.android.yjvoice;

/**
 * The data client (recognition engine) wrapper: it owns the loading of the SDK's native library,
 * which the wake-up and user dictionary wrappers check before calling into it.
 */
public class DCWrap {
    private static final DCLibraryLoader LOADER = new DCLibraryLoader();

    static {
        try {
            LOADER.loadLibrary();
        } catch (LibraryNotFoundException e) {
            // Without the native library the wrappers report "not loaded" and do nothing.
        }
    }

    public static boolean isLoadedLib() {
        return LOADER.isLoadedLib();
    }
}
