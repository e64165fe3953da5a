package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ResponseInfo: names the class that served a loaded ad.
 */
public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
