package com.applovin.mediation;

import android.content.Context;
import android.content.res.Configuration;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for AppLovin MAX's MaxAdFormat: the banner and leaderboard sizes in dp.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat(728, 90);

    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(int width, int height) {
        size = new AppLovinSdkUtils.Size(width, height);
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /**
     * The screen's width; the height is 15% of the screen height, at most 90 dp and at least the
     * format's own height.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        Configuration config = context.getResources().getConfiguration();
        int height = Math.max(size.getHeight(), Math.min(90, config.screenHeightDp * 15 / 100));
        return new AppLovinSdkUtils.Size(config.screenWidthDp, height);
    }
}
