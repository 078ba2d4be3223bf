/*
 * Turns the callback-based Firebase instance ID lookup into an RxJava Single that yields the push
 * token. Each subscription starts its own lookup, and the success and failure listeners run on
 * threads of a newly created executor. A result is delivered only if the subscriber has not
 * disposed in the meantime.
 */
package jp.co.weltalin.android.yjtop.domain.repository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushDidTokenRepository implements PushDidRepository {

    /**
     * Skipping a disposed emitter avoids delivering to a subscriber that has already gone away.
     */
    private static void emitToken(SingleEmitter<String> emitter, InstanceIdResult result) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(result.getToken());
        }
    }

    private static void emitError(SingleEmitter<String>emitter, Exception error) {
        if (!emitter.isDisposed()) {
            // The wrapper carries only the message text of the original failure, not the failure
            // itself.
            emitter.onError(new GetPushTokenException(error.getMessage()));
        }
    }

    private static void requestToken(final SingleEmitter<String> emitter) {
        if (emitter.isDisposed()) {
            return;
        }

        // Listener callbacks run on this pool's threads, so subscribers receive the token off the
        // thread that subscribed.
        final ExecutorService executor = Executors.newCachedThreadPool();
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(executor, result -> emitToken(emitter, result))
            .addOnFailureListener(executor, error -> emitError(emitter, error))
        ;
    }

    @Override
    public Single<String> getToken() {
        // Single.create is lazy: nothing is requested until subscription, and every new
        // subscription triggers a fresh lookup.
        return Single.create(emitter -> requestToken(emitter));
    }

    static class GetPushTokenException extends Throwable {

        GetPushTokenException(String string) {
            super(string);
        }
    }
}
