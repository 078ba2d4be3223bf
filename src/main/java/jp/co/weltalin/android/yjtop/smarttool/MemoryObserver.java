package jp.co.weltalin.android.yjtop.smarttool;

/**
 * Hands memory readings to one listener: a new reading, or none when the memory could not be read.
 */
public abstract class MemoryObserver {

    public interface Listener {
        void onMemoryUpdated(MemoryStatus status);

        void onMemoryCleared();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void notifyStatus(MemoryStatus status) {
        if (listener == null) {
            return;
        }
        if (status == null) {
            listener.onMemoryCleared();
        } else {
            listener.onMemoryUpdated(status);
        }
    }
}
