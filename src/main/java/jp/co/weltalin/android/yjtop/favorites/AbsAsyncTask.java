package jp.co.weltalin.android.yjtop.favorites;

import android.os.AsyncTask;

/**
 * Task whose result is reported to a {@link Callback} as either a value or a {@link TaskException}.
 *
 * @param <T> Return type on success
 */
public abstract class AbsAsyncTask<T> extends AsyncTask<Void, Void, AbsAsyncTask.TaskResult<T>> {

    private Callback<T> callback;

    public AbsAsyncTask(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * Propagates result to {@link Callback}.
     *
     * @param result Result of {@link AsyncTask}
     */
    @Override
    protected void onPostExecute(TaskResult<T> result) {
        // A null callback drops the result before it is checked, so a null result passes unnoticed
        // here. Clearing the callback via setCallback therefore discards the outcome without
        // error.
        if (callback == null) {
            return;
        }
        if (result == null) {
            throw new IllegalStateException("Result<T> must not be null");
        }
        // Success depends only on the exception being null, so success(null) delivers a null value
        // to onSuccess.
        if (result.isSuccess()) {
            callback.onSuccess(result.getValue());
        } else {
            callback.onError(result.getException());
        }
    }

    /**
     * Update callback.
     *
     * @param callback Next callback.
     */
    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * Reports result of task.
     */
    public interface Callback<T> {

        /**
         * Called when the task succeeds.
         */
        void onSuccess(T value);

        /**
         * Called when the task fails.
         */
        void onError(TaskException e);

    }

    public static class TaskResult<T> {

        private final T value;
        private final TaskException exception;

        public TaskException getException() {
            return exception;
        }

        public T getValue() {
            return value;
        }

        /**
         * A result built with failure(null) also counts as success here.
         */
        public boolean isSuccess() {
            return exception == null;
        }

        public static <T> TaskResult<T> success(T value) {
            return new TaskResult<T>(value);
        }

        public static <T> TaskResult<T> failure(TaskException e) {
            return new TaskResult<T>(e);
        }

        private TaskResult(T value) {
            this.value = value;
            this.exception = null;
        }

        private TaskResult(TaskException e) {
            this.value = null;
            this.exception = e;
        }
    }

    public static class TaskException extends Exception {

        public TaskException(String detailMessage) {
            super(detailMessage);
        }

        public TaskException(Throwable throwable) {
            super(throwable);
        }
    }

}
