/*
 * Callback pair that RecognizerTopView calls from its window attach and detach hooks.
 */
package jp.co.weltalin.android.yjvoice.screen;

interface RecognizerTopViewListener {
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
