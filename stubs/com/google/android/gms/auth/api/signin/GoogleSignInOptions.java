package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options: only the games sign-in options (n) the code asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions n = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
