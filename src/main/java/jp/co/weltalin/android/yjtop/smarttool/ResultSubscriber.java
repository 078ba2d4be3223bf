package jp.co.weltalin.android.yjtop.smarttool;

import io.reactivex.observers.DisposableObserver;

/** An observer that ends (is disposed) once its source completes or fails. */
public abstract class ResultSubscriber<T> extends DisposableObserver<T> {

    public abstract void onCompleted();

    @Override
    public final void onComplete() {
        dispose();
        onCompleted();
    }
}
