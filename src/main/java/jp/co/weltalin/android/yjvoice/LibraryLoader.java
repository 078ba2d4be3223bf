package jp.co.weltalin.android.yjvoice;

/** Loads the SDK's native library once. */
public interface LibraryLoader {
    boolean isLoadedLib();

    void loadLibrary() throws LibraryNotFoundException;
}
