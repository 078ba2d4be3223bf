/*
 * Loads a native library by name through System.loadLibrary and records whether that succeeded.
 * The default name joins a fixed prefix with BuildConfig.SDK_VERSION, and a link failure is
 * rethrown as LibraryNotFoundException with the flag left false.
 */
package jp.co.weltalin.android.yjvoice;

public class DCLibraryLoader implements LibraryLoader {

    private final String libraryName;

    private boolean cLoadedLib = false;

    DCLibraryLoader() {
        libraryName = "yjvoice-" + BuildConfig.SDK_VERSION;
    }

    DCLibraryLoader(String libraryName) {
        this.libraryName = libraryName;
    }

    @Override
    public boolean isLoadedLib() {
        return cLoadedLib;
    }

    @Override
    public void loadLibrary() throws LibraryNotFoundException {
        try {
            System.loadLibrary(libraryName);
            // Set only after a successful load, so isLoadedLib stays false after a failure.
            cLoadedLib = true;
        } catch (UnsatisfiedLinkError e) {
            throw new LibraryNotFoundException(e);
        }
    }

}
