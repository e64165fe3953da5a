package i2;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games' entry point: the events, players, leaderboards and achievements
 * clients for a signed-in account.
 */
public class d_2 {
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2(account);
    }

    public static e_2 b(Activity activity, GoogleSignInAccount account) {
        return new e_2();
    }

    public static j_2 c(Activity activity, GoogleSignInAccount account) {
        return new j_2(account);
    }

    public static m_2 d(Activity activity, GoogleSignInAccount account) {
        return new m_2(account);
    }
}
