/*
 * Fetches a theme's follow status for callers identified by a key, and follows or unfollows
 * themes, through a single lazily created instance. A status call for a key that is already in
 * flight adds the caller's listener to the running FollowRequest instead of starting a second
 * call. API work runs on AppSchedulers.io(), and results are observed on
 * AppSchedulers.mainThread(). Each FollowRequest moves from BEGIN to LOADING on subscribe and to
 * END on its result; finished entries are pruned on the next status call. Follow and unfollow
 * progress is tracked per theme in a separate map.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.content.Context;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.yjtop.domain.model.FollowState;
import jp.co.weltalin.android.yjtop.domain.model.FollowStatus;
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository;

import jp.co.weltalin.android.yjtop.AppSchedulers;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class FollowRequestRetriever {

    /**
     * onStatus and onError arrive through the main-thread scheduler. onLoading can arrive on the
     * caller's thread, both when a new request starts and when a caller joins one that is already
     * loading.
     */
    public interface StatusListener {
        void onStatus(@NonNull FollowStatus status);

        void onLoading();

        void onError(@NonNull Throwable error);
    }

    /** Told of a follow or unfollow of a theme ([request]); results come on the main thread. */
    public interface FollowThemeCallback {
        /**
         * Runs from doOnSubscribe on the thread that calls request, before request returns.
         */
        default void onStart() {
        }

        default void onComplete() {
        }

        void onSuccess(@NonNull FollowStatus followStatus);

        void onError(@NonNull Throwable e);
    }

    /**
     * Created lazily by getInstance and never reset.
     */
    private static FollowRequestRetriever instance;

    /**
     * Collects every running request subscription; a finished one is deleted without being
     * disposed, and nothing in this class disposes them, so requests run to completion.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keyed by the caller's key and guarded by synchronizing on the map itself; that same lock
     * also serializes adds to disposables.
     */
    private final Map<String, FollowRequest> requests = new HashMap<>();
    private final String userAgent;
    /**
     * Per-theme state of follow and unfollow calls; entries are overwritten, never removed, and
     * guarded by the map's own lock.
     */
    private final Map<String, FollowRequestState> themeStates = new HashMap<>();

    private FollowRequestRetriever(@NonNull Context context) {
        // Read once here and sent with every API call this instance makes.
        this.userAgent = WebSettings.getDefaultUserAgent(context);
    }

    private void removeFinishedRequests() {
        // Iterate over a copy so entries can be removed from the original map
        for (String key : new HashMap<String, FollowRequest>(requests).keySet()) {
            FollowRequest request = requests.get(key);
            if (request.getState() == State.END) {
                requests.remove(key);
            }
        }
    }

    /**
     * The application context is stored so the singleton keeps no activity alive; context
     * arguments on later calls are ignored.
     */
    public static synchronized FollowRequestRetriever getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FollowRequestRetriever(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Example: a first call for "k" creates a request, whose subscribe sets LOADING and tells this
     * listener onLoading before start returns. A second call while it loads adds its listener and
     * gets onLoading at once. Both listeners get the one result. A call after END replaces the
     * entry with a new request.
     */
    public void requestStatus(@NonNull String key, @NonNull StatusListener listener) {
        synchronized (requests) {
            if (!requests.containsKey(key) || requests.get(key).getState() == State.END) {
                FollowRequest request = new FollowRequest(key, userAgent);
                request.addListener(listener);
                disposables.add(request.start());
                requests.put(key, request);
            } else {
                // A request for this key is still running: join it
                FollowRequest request = requests.get(key);
                request.addListener(listener);
                if (request.getState() == State.LOADING) {
                    listener.onLoading();
                }
            }

            // Drops entries already at END, so getState reports END for a finished key only until
            // the next status call.
            removeFinishedRequests();
        }
    }

    /**
     * NOT_REQUEST is returned only for a key that has no entry.
     */
    public State getState(@NonNull String key) {
        synchronized (requests) {
            if (requests.containsKey(key)) {
                return requests.get(key).getState();
            }
            return State.NOT_REQUEST;
        }
    }

    /**
     * Both paths share the requests map, so a non-forced call joins a forced request still running
     * for the same key, and the reverse.
     */
    public void requestStatusOption(@NonNull String key, boolean isForceRefresh, @NonNull StatusListener listener) {
        if (isForceRefresh) {
            requestStatus(key, listener);
        } else {
            requestStatusFromCache(key, listener);
        }
    }

    /**
     * One status call for one key, shared by every listener that joins it before it ends.
     */
    private class FollowRequest {

        private final String key;
        private final String userAgent;
        /**
         * Has its own lock, because requestStatus adds to it while the notify methods iterate over
         * it.
         */
        private final List<StatusListener> listeners;

        private State state = State.BEGIN;

        private FollowRequest(String key, String userAgent) {
            this.key = key;
            this.userAgent = userAgent;
            this.listeners = new ArrayList<>();
        }

        private void notifySuccess(@NonNull FollowStatus status) {
            synchronized (listeners) {
                for (StatusListener listener : listeners) {
                    listener.onStatus(status);
                }
            }
        }

        private void notifyError(@NonNull Throwable error) {
            synchronized (listeners) {
                for (StatusListener listener : listeners) {
                    listener.onError(error);
                }
            }
        }

        private void notifyLoading() {
            synchronized (listeners) {
                for (StatusListener listener : listeners) {
                    listener.onLoading();
                }
            }
        }

        /**
         * Called from doOnSubscribe while start is subscribing, so it runs inside requestStatus
         * under the map lock, and the listener added just before start gets onLoading.
         */
        private void onStartLoading(@NonNull Disposable disposable) {
            state = State.LOADING;
            notifyLoading();
        }

        private void onStartCachedLoading(@NonNull Disposable disposable) {
            state = State.LOADING;
            notifyLoading();
        }

        void addListener(StatusListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        /**
         * Deletes without disposing, so the CompositeDisposable no longer holds the finished
         * observer.
         */
        private void release(@NonNull Disposable disposable) {
            // Taken under the map lock so the add in requestStatus has finished first
            synchronized (requests) {
                disposables.delete(disposable);
            }
        }

        Disposable start() {

            ApiRepository followApi = DomainRegistry.getInstance().getApiRepository();

            return followApi.getThemeFollowStatus(key, userAgent)
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onStartLoading(disposable))
                    .subscribeWith(new DisposableSingleObserver<FollowStatus>() {
                        @Override
                        public void onSuccess(@NonNull FollowStatus response) {
                            // The state is set to END before listeners run, so a listener that
                            // calls requestStatus for this key from onStatus starts a fresh
                            // request instead of joining this one.
                            release(this);
                            FollowRequest.this.state = State.END;
                            notifySuccess(response);
                        }

                        @Override
                        public void onError(@NonNull Throwable t) {
                            release(this);
                            FollowRequest.this.state = State.END;
                            notifyError(t);
                        }
                    });
        }

        public State getState() {
            return state;
        }

        /**
         * Same flow as start, but it calls getThemeFollowStatusFlagged; it is used when no forced
         * refresh is requested.
         */
        Disposable startCached() {

            ApiRepository followApi = DomainRegistry.getInstance().getApiRepository();

            return followApi.getThemeFollowStatusFlagged(key, userAgent)
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onStartCachedLoading(disposable))
                    .subscribeWith(new DisposableSingleObserver<FollowStatus>() {
                        @Override
                        public void onSuccess(@NonNull FollowStatus response) {
                            release(this);
                            FollowRequest.this.state = State.END;
                            notifySuccess(response);
                        }

                        @Override
                        public void onError(@NonNull Throwable t) {
                            release(this);
                            FollowRequest.this.state = State.END;
                            notifyError(t);
                        }
                    });
        }
    }

    /**
     * NOT_REQUEST is reported only by getState for unknown keys; a FollowRequest starts at BEGIN.
     */
    public enum State {
        NOT_REQUEST,
        BEGIN,
        LOADING,
        END,
    }

    /**
     * Mirrors requestStatus and differs only in starting the request with startCached.
     */
    public void requestStatusFromCache(@NonNull String key, @NonNull StatusListener listener) {
        synchronized (requests) {
            if (!requests.containsKey(key) || requests.get(key).getState() == State.END) {
                FollowRequest request = new FollowRequest(key, userAgent);
                request.addListener(listener);
                disposables.add(request.startCached());
                requests.put(key, request);
            } else {
                // A request for this key is still running: join it
                FollowRequest request = requests.get(key);
                request.addListener(listener);
                if (request.getState() == State.LOADING) {
                    listener.onLoading();
                }
            }

            removeFinishedRequests();
        }
    }

    /** The state of the follow or unfollow of the theme: a caller drops a second change while one is loading. */
    public FollowRequestState getRequestState(@NonNull String themeId) {
        synchronized (themeStates) {
            FollowRequestState state = themeStates.get(themeId);
            return state != null ? state : FollowRequestState.NOT_REQUEST;
        }
    }

    private void setRequestState(String themeId, FollowRequestState state) {
        synchronized (themeStates) {
            themeStates.put(themeId, state);
        }
    }

    /** Follows or unfollows the theme (v1/follow/entity with the browser's user agent); an unfollow's result is the theme no longer followed. */
    public Disposable request(@NonNull String themeId, boolean isFollow, @NonNull FollowThemeCallback callback) {
        // The returned Disposable is not added to disposables, so cancelling is left to the
        // caller. The theme's state reads LOADING from subscribe until a result arrives.
        ApiRepository apiRepository = DomainRegistry.getInstance().getApiRepository();
        // removeFollow completes without a value, so toSingleDefault supplies the status that
        // onSuccess receives in both branches.
        return (isFollow ? apiRepository.follow(themeId, userAgent)
                : apiRepository.removeFollow(themeId, userAgent).toSingleDefault(new FollowStatus(themeId, 0, FollowState.NOT_FOLLOW)))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    setRequestState(themeId, FollowRequestState.LOADING);
                    callback.onStart();
                })
                .subscribe(status -> {
                    // END is stored before the callbacks run, so a callback that reads
                    // getRequestState already sees END. onComplete follows both onSuccess and
                    // onError.
                    setRequestState(themeId, FollowRequestState.END);
                    callback.onSuccess(status);
                    callback.onComplete();
                }, e -> {
                    setRequestState(themeId, FollowRequestState.END);
                    callback.onError(e);
                    callback.onComplete();
                });
    }
}
