package jp.co.weltalin.android.yjtop.smarttool.ad;

/** Told when the interstitial's close button or its background is tapped. */
public interface InterstitialDialogListener {
    void onClose();

    void onBackgroundClick();
}
