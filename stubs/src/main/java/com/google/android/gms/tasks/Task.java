// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is complete when it is handed out: listeners run at once. */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Gives null for a failed task here, where Play services throws a RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }


    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
