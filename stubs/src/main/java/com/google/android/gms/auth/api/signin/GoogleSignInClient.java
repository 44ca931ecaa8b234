// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** Signs in the device's Google account without a screen; fails when the device has none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        // Takes the device's first Google account without asking; Play services signs in silently
        // only an account that has signed in before.
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return new Task<>(null, new IllegalStateException("Sign-in required: the device has no Google account"));
        }
        GoogleSignIn.signIn(activity, accounts[0].name);
        return new Task<>(new GoogleSignInAccount(accounts[0].name), null);
    }

    /** The sign-in screen, for startActivityForResult. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
