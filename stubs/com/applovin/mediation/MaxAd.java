package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for AppLovin MAX's MaxAd: a loaded ad, its size in dp and the network that served it.
 */
public class MaxAd {
    private final String networkName;
    private final AppLovinSdkUtils.Size size;

    public MaxAd(String networkName, AppLovinSdkUtils.Size size) {
        this.networkName = networkName;
        this.size = size;
    }

    public String getNetworkName() {
        return networkName;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }
}
