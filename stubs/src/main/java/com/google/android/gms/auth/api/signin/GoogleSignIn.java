// Stand-in for Google Play services (see README.md): only what the plug-in calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Who is signed in is kept in the app's own storage, as Play services keeps it per app. */
public class GoogleSignIn {
    private static final String SIGNED_IN = "signed_in_account";

    /**
     * The options are ignored, so no scopes are asked for, unlike Play services.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString(SIGNED_IN, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static void signIn(Context context, String email) {
        store(context).edit().putString(SIGNED_IN, email).apply();
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
