package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games' player, made from the signed-in account: its id, its display name and
 * its photo URL for both image URLs.
 */
public class Player {
    private final String id, name, photoUrl;

    public Player(GoogleSignInAccount account) {
        id = account.getId();
        name = account.getDisplayName();
        photoUrl = account.getPhotoUrl();
    }

    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getHiResImageUrl() {
        return photoUrl;
    }

    public String getIconImageUrl() {
        return photoUrl;
    }
}
