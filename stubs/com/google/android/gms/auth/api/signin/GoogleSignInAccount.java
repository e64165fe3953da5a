package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account: the id, display name and photo URL that the sign-in
 * result carried, and whether it granted Play Games.
 */
public class GoogleSignInAccount {
    private final String id, displayName, photoUrl;
    final boolean games;

    GoogleSignInAccount(String id, String displayName, String photoUrl, boolean games) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.games = games;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
