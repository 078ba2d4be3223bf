/*
 * UI-thread step after a drop onto a folder, which removes the blank placeholder; the dragged item
 * was already taken out at drag start, so it disappears from this list.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$4$2$1 implements Runnable {

    final YJABookmark3Activity$4$2 runnable;

    YJABookmark3Activity$4$2$1(YJABookmark3Activity$4$2 runnable) {
        this.runnable = runnable;
    }

    public void run() {
        runnable.listener.adapter.remove(runnable.listener.activity.mBlankObj);
    }
}
