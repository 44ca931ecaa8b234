// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.play.core.tasks;

/** A Play Core task: complete when it is handed out, like the Play services one. */
public class Task<T> extends com.google.android.gms.tasks.Task<T> {
    public Task(T result) {
        super(result, null);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
