package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options: only the games sign-in options the code asks for.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
