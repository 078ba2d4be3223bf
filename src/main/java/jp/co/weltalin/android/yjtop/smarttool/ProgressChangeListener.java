package jp.co.weltalin.android.yjtop.smarttool;

/** Told each time a {@link HorizontalProgressBar}'s progress changes. */
public interface ProgressChangeListener {
    void onProgressChanged(int progress);
}
