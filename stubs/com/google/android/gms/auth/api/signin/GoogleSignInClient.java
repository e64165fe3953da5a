package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client: the sign-in screen's intent, silent sign-in from the
 * account signed in last during this run, and sign-out.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.last != null ? Tasks.forResult(GoogleSignIn.last) : Tasks.forException(new ApiException(new Status(4, "Sign in required")));
    }

    public void signOut() {
        GoogleSignIn.last = null;
    }
}
