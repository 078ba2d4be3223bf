package jp.co.weltalin.android.yjtop.setting.consent;

/** Told by the consent screen's dialogs ({@link DialogHelper}) how each closed, by its tag. */
public interface ConsentDialogListener {

    void onDialogDismissed(String tag);

    void onDialogCancelled(String tag);

    /** A button of the permission dialog: 1 opens the app's settings, 0 closes. */
    void onPermissionDialogResult(String tag, int which);
}
