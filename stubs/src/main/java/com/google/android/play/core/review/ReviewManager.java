// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.tasks.Task;

/** The review flow is always granted; launching it starts the review screen. */
public class ReviewManager {
    private static final String ACTION_REVIEW = "com.google.android.play.core.review.REVIEW";

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // Starts a plain activity here; Play shows its in-app review flow instead.
        activity.startActivity(new Intent(ACTION_REVIEW));
        return new Task<>(null);
    }
}
