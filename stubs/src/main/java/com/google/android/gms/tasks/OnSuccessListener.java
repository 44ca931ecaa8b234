// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
