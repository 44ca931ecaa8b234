// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
