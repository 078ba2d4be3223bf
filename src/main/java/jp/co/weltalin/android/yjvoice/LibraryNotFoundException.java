package jp.co.weltalin.android.yjvoice;

/** The SDK's native library is not on this device. */
public class LibraryNotFoundException extends Exception {
    public LibraryNotFoundException(Throwable cause) {
        super(cause);
    }
}
