package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's entry point. The sign-in screen's result carries the account in
 * the extras "id", "displayName" and "photoUrl", and "games" (boolean, true unless given) for
 * whether it granted Play Games; the account signed in last is kept for this run.
 */
public class GoogleSignIn {
    static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    /**
     * Reads the account from the sign-in result; without an "id" or a "displayName" extra it fails
     * with status 4, as a Play Games player always has a display name.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null || data.getStringExtra("displayName") == null) {
            return Tasks.forException(new ApiException(new Status(4, "Sign in required")));
        }
        last = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("photoUrl"), data.getBooleanExtra("games", true));
        return Tasks.forResult(last);
    }

    /**
     * True while the account is the one signed in and granted Play Games: signing out takes its
     * permissions away.
     */
    public static boolean hasPermissions(GoogleSignInAccount account) {
        return account != null && account == last && account.games;
    }
}
