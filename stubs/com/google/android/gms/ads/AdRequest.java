package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest: a plain request, as its Builder makes it.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
