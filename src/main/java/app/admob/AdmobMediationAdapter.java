/*
 * Connects AdMob banner and interstitial ads to the AdMediation base class, reading ad unit ids
 * from the params map that attach stores. attach returns false unless params has "admob" and a
 * non-empty banner id; otherwise it starts SDK setup through AdmobUtils with applyPendingState as
 * the completion callback, which replays any show request still flagged pending. Banners are built
 * on first use in showAdBanner, sized with an anchored adaptive width, added to the ad container
 * and released by hideAdBanner or destroy. Interstitials come from loadAdInterstitial, whose
 * callbacks set interstitialAd and the interstitialLoaded flag that hasAdInterstitial and
 * showAdInterstitial check.
 */
package app.admob;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvira.ads.AdMediation;
import com.zenvira.ads.ConsentUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;
import com.zenvira.library.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdmobMediationAdapter extends AdMediation {
    /**
     * Set by the load callback and kept after the ad is shown, so interstitialLoaded, not this
     * field alone, decides whether it can be shown.
     */
    private InterstitialAd interstitialAd;
    /**
     * Non-null only from the moment showAdBanner creates the view until hideAdBanner or destroy
     * releases it.
     */
    private AdView bannerView;

    /**
     * Last value given to setAdPaused, reported back by isAdPaused.
     */
    private boolean paused;
    private boolean pendingBanner = false;
    /**
     * True from a successful load until the ad is shown, is dismissed, fails to show, or a later
     * load fails.
     */
    private boolean interstitialLoaded = false;
    private boolean pendingInterstitial = false;

    /**
     * Runs as the AdmobUtils initialization callback. The test device list is installed before any
     * deferred show call, so requests made here already carry that configuration. Each pending
     * flag is cleared right after its show call.
     */
    private void applyPendingState() {
        // Update device id list
        List<String> testDeviceList = new ArrayList<>();
        testDeviceList.add("7EFAA861F24E8AAAFE9571B1B22A0331");
        testDeviceList.add("E2981A6DB9D717E5033F2EA610666001");
        testDeviceList.add("30D577488358993EBABD1E59BDEAC19A");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
        MobileAds.setRequestConfiguration(configuration);

        // Apply pending state
        if (pendingBanner) {
            showAdBanner();
            pendingBanner = false;
        }
        if (pendingInterstitial) {
            showAdInterstitial();
            pendingInterstitial = false;
        }
    }

    /**
     * Builds a banner view but does not load it. The view sits at the top of the parent when
     * params has any "adsTop" entry and at the bottom otherwise. It fills the parent's width, and
     * its height is the adaptive size in pixels. The listener only logs and reports events, so a
     * failed load leaves the view in the container.
     */
    private AdView createBannerView() {
        Map<String, String> params = getParams();
        boolean onTop = params.get("adsTop") != null;

        String unitId = getBannerAdUnitId();
        AdSize size = getAdaptiveBannerSize();

        Logger.logDebug("AdmobMediation", "Creating new Admob AdView with size: " + size + " adUnit: " + unitId);
        AdView view = new AdView(getContext());
        view.setAdSize(size);
        view.setAdUnitId(unitId);
        int height = size.getHeightInPixels(getContext());
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        adParams.addRule(onTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(adParams);
        view.setVisibility(View.VISIBLE);

        // Fully transparent, so the container shows through while no ad has been drawn.
        view.setBackgroundColor(0x00000000);

        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.logInfo("AdmobMediation", "AdMob banner ad loaded");
                CoreActivity.sendGAEvent("ad_banner", "loaded", "");
            }

            @Override
            public void onAdOpened() {
                Logger.logInfo("AdmobMediation", "AdMob banner ad closed");
            }

            @Override
            public void onAdClosed() {
                Logger.logInfo("AdmobMediation", "AdMob banner ad closed");
            }

            @Override
            public void onAdClicked() {
                Logger.logInfo("AdmobMediation", "AdMob banner clicked.");
                CoreActivity.sendGAEvent("ad_banner", "clicked", "");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                String errMsg = error.getMessage();

                Logger.logWarning("AdmobMediation", "AdMob banner ad failed to load. Hiding banner. err: " + errMsg + "(" + error.getCode() + ")");
                CoreActivity.sendGAEvent("ad_banner", "failure", "");
            }

            @Override
            public void onAdImpression() {
                Logger.logInfo("AdmobMediation", "AdMob banner impression.");
                CoreActivity.sendGAEvent("ad_banner", "impression", "");
            }
        });

        return view;
    }

    /**
     * Works out the width in density-independent units. For example, 1080 px at density 2.75 gives
     * (int)(1080 / 2.75) = 392, and that width is passed to the anchored adaptive size for the
     * current orientation. If no metrics can be read, it falls back to the standard BANNER size.
     */
    private AdSize getAdaptiveBannerSize() {
        Context context = getContext();

        // Compute available window size
        DisplayMetrics metrics;
        // An Activity context uses its window metrics; any other context uses resource metrics.
        if (context instanceof Activity) {
            metrics = Utils.getWindowMetrics((Activity) context);
        } else {
            metrics = Utils.getResourceMetrics(context);
        }

        if (metrics == null) {
            Logger.logWarning("AdmobMediation", "Failed to read display metrics for adaptive size! Using default banner size.");
            return AdSize.BANNER;
        }

        float screenWidth = metrics.widthPixels;
        float density = metrics.density;
        // Avoids dividing by zero or a negative value. With density taken as 1, the pixel width is
        // used as the width in dp.
        if (density <= 0) {
            density = 1;
        }

        int adWidth = (int) (screenWidth / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Returns "" when params lacks "admob" or lacks the chosen key. The presence of a "tablet"
     * entry, whatever its value, selects the leaderboard id instead of the phone banner id.
     */
    private String getBannerAdUnitId() {
        Map<String, String> params = getParams();

        String unitId = "";
        if (params.containsKey("admob")) {
            boolean isTablet = params.get("tablet") != null;
            String key = isTablet ? "admobLeaderboardId" : "admobBannerId";

            String value = params.get(key);
            if (value != null) {
                unitId = value;
            }
        }
        return unitId;
    }

    /**
     * Does the same lookup for the interstitial id, using the tablet or phone key. An empty result
     * is rejected by loadAdInterstitial.
     */
    private String getInterstitialAdUnitId() {
        Map<String, String> params = getParams();

        String unitId = "";
        if (params.containsKey("admob")) {
            boolean isTablet = params.get("tablet") != null;

            String key = isTablet ? "admobInterstitialTabletId" : "admobInterstitialPhoneId";

            String value = params.get(key);
            if (value != null) {
                unitId = value;
            }
        }
        return unitId;
    }

    @Override
    public float getAdHeight() {
        if (bannerView != null) {
            int h = bannerView.getHeight();
            if (h > 0) {
                return h;
            }
        }

        return getAdaptiveBannerSize().getHeightInPixels(getContext());
    }

    @Override
    public String getBannerName() {
        if (bannerView != null) {
            ResponseInfo info = bannerView.getResponseInfo();
            String adapter = info != null ? info.getMediationAdapterClassName() : "";
            if (adapter != null && adapter.length() > 0) {
                return adapter;
            }
        }

        return getBannerAdUnitId();
    }

    @Override
    public String getInterstitialName() {

        if (interstitialAd != null) {
            ResponseInfo info = interstitialAd.getResponseInfo();
            String adapter = info != null ? info.getMediationAdapterClassName() : "";
            if (adapter != null && adapter.length() > 0) {
                return adapter;
            }
        }

        return getInterstitialAdUnitId();
    }

    @Override
    public boolean attach(Context context, final ViewGroup container, Map<String, String> params) {
        super.attach(context, container, params);
        if (!params.containsKey("admob")) {
            return false;
        }

        final String unitIdBanner = getBannerAdUnitId();
        if (unitIdBanner == null || unitIdBanner.length() == 0) {
            return false;
        }

        // The callback may run right away if AdmobUtils was already initialized, or later from a
        // posted runnable.
        AdmobUtils.initialize(context, unitIdBanner, this::applyPendingState);

        return true;
    }

    @Override
    public boolean isAdPaused() {
        return paused;
    }

    @Override
    public boolean hasAdInterstitial() {
        // False once the ad has been shown, until the next one has loaded.
        return interstitialAd != null && interstitialLoaded;
    }

    @Override
    public void loadAdInterstitial() {
        final String intAdUnitId = getInterstitialAdUnitId();
        if (intAdUnitId == null || intAdUnitId.length() == 0) {
            Logger.logError("AdmobMediation", "No AdMob interstitial id configured!");
            return;
        }

        try {
            InterstitialAd.load(getContext(), intAdUnitId, createAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Logger.logInfo("AdmobMediation", "AdMob interstitial ad loaded");
                    interstitialAd = ad;
                    // Every show outcome clears interstitialLoaded, so a shown ad is never offered
                    // twice; impression and click callbacks only report.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Logger.logInfo("AdmobMediation", "AdMob interstitial ad closed");
                            interstitialLoaded = false;
                            CoreActivity.sendGAEvent("ad_interstitial", "dismissed", "");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            String errMsg = error.getMessage();
                            Logger.logWarning("AdmobMediation", "AdMob interstitial ad failed to show. err: " + errMsg + "(" + error.getCode() + ")");
                            interstitialLoaded = false;
                            CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Logger.logInfo("AdmobMediation", "AdMob interstitial ad opened");
                            interstitialLoaded = false;
                            CoreActivity.sendGAEvent("ad_interstitial", "shown", "");
                        }

                        @Override
                        public void onAdImpression() {
                            Logger.logInfo("AdmobMediation", "AdMob interstitial ad impression");
                            CoreActivity.sendGAEvent("ad_interstitial", "impression", "");
                        }

                        @Override
                        public void onAdClicked() {
                            Logger.logInfo("AdmobMediation", "AdMob interstitial ad clicked");
                            CoreActivity.sendGAEvent("ad_interstitial", "clicked", "");
                        }
                    });
                    // The ad is marked ready only after its full-screen callback is attached.
                    interstitialLoaded = true;
                    CoreActivity.sendGAEvent("ad_interstitial", "loaded", "");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    String errMsg = error.getMessage();
                    Logger.logWarning("AdmobMediation", "AdMob interstitial ad failed to load. err: " + errMsg + "(" + error.getCode() + ")");
                    interstitialLoaded = false;
                    CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                }
            });
        } catch (Exception ex) {
            Logger.logWarning("AdmobMediation", "Java::Exception creating Ad Interstitial: " + ex.getMessage());
            interstitialAd = null;
            interstitialLoaded = false;
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        super.destroy();
    }

    @Override
    public void hideAdBanner() {
        if (bannerView != null) {
            ViewGroup container = getAdContainer();
            if (container != null) {
                container.removeView(bannerView);
            }

            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void setAdPaused(boolean paused) {
        this.paused = paused;
        if (bannerView != null) {
            if (paused) {
                bannerView.pause();
            } else {
                bannerView.resume();
            }
        }
    }

    @Override
    public void showAdBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.resume();
        } else {
            bannerView = createBannerView();

            ViewGroup container = getAdContainer();
            container.addView(bannerView);

            AdRequest request = createAdRequest();
            bannerView.loadAd(request);
        }
    }

    @Override
    public void showConsentFormIfNeeded(boolean forceShow) {
        // A dialog result of 1 maps to personalized consent, and any other value maps to
        // non-personalized.
        ConsentUtils.showConsentDialog(getContext(), (result) -> AdmobUtils.updateConsentStatus(getContext(), result == 1));
    }

    @Override
    public void showMediationInfo() {
        AdmobUtils.openAdInspector(getContext());
    }

    @Override
    public boolean showAdInterstitial() {
        boolean processed = false;
        if (interstitialAd != null && interstitialLoaded) {
            processed = true;

            CoreActivity coreActivity = CoreActivity.getActivityContext();
            interstitialAd.show(coreActivity);
        } else {
            Logger.logDebug("AdmobMediation", "Java::showAdInterstitial - Ad not ready so reloading");
            loadAdInterstitial();
        }

        return processed;
    }

    /**
     * Every banner and interstitial load builds its request here; subclasses can override it.
     */
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
