/*
 * Connects the host's ad layer to AppLovin MAX, driving one banner view and one interstitial from
 * the string params given at attach. attach gets the shared SDK and starts MaxUtils
 * initialization. showAdBanner and loadAdInterstitial calls made before that finishes only set
 * pending flags, which applyPendingActions replays from the init callback. The banner view is
 * created on first show, placed at the top or bottom of the ad container, and destroyed on hide,
 * while the interstitial reloads itself after each dismissal. Load, impression, click and failure
 * events from both formats go to CoreActivity.sendGAEvent, labelled with the serving network's
 * name.
 */
package mediation.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zenvira.ads.AdMediation;
import com.zenvira.ads.ConsentUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;
import com.zenvira.library.Utils;

import java.util.Map;

public class MaxMediationAdapter extends AdMediation {

    /**
     * Set through MaxUtils.getSdk in attach, so every adapter shares the same instance; it stays
     * null if the params lacked the "max" key.
     */
    private AppLovinSdk sdk;
    /**
     * Null until the first showAdBanner after init, and null again after hideAdBanner or destroy.
     */
    private MaxAdView bannerView;
    private MaxInterstitialAd interstitialAd;

    /**
     * The last ads reported as loaded, read only to name the serving network in getBannerName and
     * getInterstitialName; nothing here resets them to null.
     */
    private MaxAd loadedBannerAd;
    private MaxAd loadedInterstitialAd;

    /**
     * Kept even while no banner exists, so a view created later starts with auto refresh stopped.
     */
    private boolean autoRefreshPaused = false;
    /**
     * Each is set when a request arrives before things are ready, and cleared only in
     * applyPendingActions after the request is replayed.
     */
    private boolean pendingBannerShow = false;
    private boolean pendingInterstitialLoad = false;

    private static void logRequestStarted(String adUnitId) {
        Logger.info("AppLovinMediation", "Java::MAX::onRequestStarted: " + adUnitId);
    }

    /**
     * Runs as the MaxUtils.initSdk callback, either at once or after the SDK and any consent
     * dialog finish. initInterstitial has to run before the pending load, because
     * loadAdInterstitial would otherwise find interstitialAd null, set the flag again and return.
     * Each call builds a fresh MaxInterstitialAd when the params allow one.
     */
    private void applyPendingActions() {
        if (pendingBannerShow) {
            showAdBanner();
            // Cleared after the call; by this point isInitialized is true, so showAdBanner does
            // not set the flag again.
            pendingBannerShow = false;
        }

        // Always try to initialize; it checks on its own whether things are ready.
        initInterstitial();
        if (pendingInterstitialLoad) {
            loadAdInterstitial();
            pendingInterstitialLoad = false;
        }
    }

    /**
     * Builds and configures the view but neither adds it nor loads it, since showAdBanner does
     * both. Only the presence of a key matters: any non-null "tablet" value picks the leaderboard
     * format and its unit id, and "adsTop" pins the banner to the top instead of the bottom.
     */
    private MaxAdView createBannerView() {
        Map<String, String> extras = getParams();
        boolean isTablet = extras.get("tablet") != null;
        boolean isTesting = extras.get("testing") != null;
        boolean topBanner = extras.get("adsTop") != null;

        String adUnitId = getBannerAdUnitId();
        Logger.info("AppLovinMediation", "Java::MAX::showBannerAd - Creating new ad banner for: " + adUnitId + " tablet: " + isTablet + " testing: " + isTesting);

        Activity activity = (Activity) getContext();
        MaxAdFormat adFormat = isTablet ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        // The adaptive size is in dp and is converted to pixels below for the layout height.
        AppLovinSdkUtils.Size adSize = adFormat.getAdaptiveSize(activity);

        MaxAdView adView = new MaxAdView(adUnitId, adFormat, sdk, getContext());
        adView.setExtraParameter("adaptive_banner", "true");
        // Keeps loadedBannerAd current and forwards loaded, failure, impression and click events;
        // the other callbacks only log.
        MaxAdViewAdListener listener = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerExpanded");
            }

            @Override
            public void onAdCollapsed(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerCollapsed");
            }

            @Override
            public void onAdLoaded(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerLoaded: " + ad.getSize());
                loadedBannerAd = ad;
                CoreActivity.sendGAEvent("ad_banner", "loaded", ad.getNetworkName());
            }

            @Override
            public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError error) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerFailed: " + error.getMessage());
                String bannerName = getBannerName();
                // The label is the last loaded network or the configured unit id, and only when
                // that is empty the id reported with the failure.
                if (bannerName == null || bannerName.length() == 0) {
                    bannerName = adUnitId;
                }
                CoreActivity.sendGAEvent("ad_banner", "failure", bannerName);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerDisplayed.");
                CoreActivity.sendGAEvent("ad_banner", "impression", ad.getNetworkName());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerDisplayFailed: " + error.getMessage());
            }

            @Override
            public void onAdHidden(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerHidden");
            }

            @Override
            public void onAdClicked(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onBannerClicked");
                CoreActivity.sendGAEvent("ad_banner", "click", ad.getNetworkName());
            }
        };

        adView.setRequestListener(MaxMediationAdapter::logRequestStarted);
        adView.setListener(listener);
        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int adWidth = AppLovinSdkUtils.dpToPx(activity, adSize.getWidth());
        int height = AppLovinSdkUtils.dpToPx(activity, adSize.getHeight());

        // Transparent background behind the banner
        adView.setBackgroundColor(Color.TRANSPARENT);

        float screenScale = Utils.getDensity(activity);
        Logger.info("AppLovinMediation", "Java::MAX::showBannerAd - Ad Banners of " + adSize.getWidth() + "x" + adSize.getHeight() + " with scale of " + screenScale + " calculate to layout of " + adWidth + "x" + height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(topBanner ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);

        return adView;
    }

    /**
     * Returns "" rather than null when "max" or the chosen id key is missing. For example, {max,
     * tablet, maxLeaderboardId=L} gives L, while {max, maxLeaderboardId=L} gives "" because the
     * phone key maxBannerId is read.
     */
    private String getBannerAdUnitId() {
        Map<String, String> extras = getParams();
        String adUnitId = "";
        if (extras.containsKey("max")) {
            boolean isTablet = extras.get("tablet") != null;
            String id = extras.get(isTablet ? "maxLeaderboardId" : "maxBannerId");
            if (id != null) {
                adUnitId = id;
            }
        }
        return adUnitId;
    }

    /**
     * Chooses between the tablet and phone interstitial keys the same way, also returning ""
     * instead of null.
     */
    private String getInterstitialAdUnitId() {
        Map<String, String> extras = getParams();
        String adUnitId = "";
        if (extras.containsKey("max")) {
            boolean isTablet = extras.get("tablet") != null;
            String id = extras.get(isTablet ? "maxInterstitialTabletId" : "maxInterstitialPhoneId");
            if (id != null) {
                adUnitId = id;
            }
        }
        return adUnitId;
    }

    /**
     * Returns without creating anything unless the params have both "max" and "interstitial", the
     * SDK is initialized and a non-empty id is found. It only creates and wires the ad; the first
     * load comes from loadAdInterstitial, and after that onAdHidden starts each next one.
     */
    private void initInterstitial() {
        Map<String, String> extras = getParams();
        if (!extras.containsKey("max")) {
            return;
        }
        if (!extras.containsKey("interstitial")) {
            return;
        }
        if (!MaxUtils.isInitialized()) {
            Logger.error("AppLovinMediation", "Java::MAX::initAdInterstitial - SDK not yet initialized.");
            return;
        }

        String adId = getInterstitialAdUnitId();
        if (adId == null || adId.length() == 0) {
            Logger.error("AppLovinMediation", "Java::MAX::initAdInterstitial - No interstitial id provided. isTablet: " + extras.containsKey("tablet"));
            return;
        }

        Logger.info("AppLovinMediation", "Java::MAX::initAdInterstitial: " + adId);
        Activity activity = (Activity) getContext();
        interstitialAd = new MaxInterstitialAd(adId, sdk, activity);
        MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onInterstitialLoaded");
                loadedInterstitialAd = ad;
                CoreActivity.sendGAEvent("ad_interstitial", "loaded", ad.getNetworkName());
            }

            @Override
            public void onAdLoadFailed(@NonNull final String adUnitId, @NonNull final MaxError error) {
                String adInterstitialName = getInterstitialName();
                if (adInterstitialName == null || adInterstitialName.length() == 0) {
                    adInterstitialName = adUnitId;
                }
                Logger.info("AppLovinMediation", "Java::MAX::onInterstitialFailed");
                CoreActivity.sendGAEvent("ad_interstitial", "failure", adInterstitialName);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onInterstitialDisplayed");
                CoreActivity.sendGAEvent("ad_interstitial", "impression", ad.getNetworkName());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                Logger.error("AppLovinMediation", "Java::MAX::onInterstitialDisplayFailed: " + error.getMessage());
            }

            @Override
            public void onAdClicked(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onInterstitialClicked");
                CoreActivity.sendGAEvent("ad_interstitial", "click", ad.getNetworkName());
            }

            @Override
            public void onAdHidden(@NonNull final MaxAd ad) {
                Logger.info("AppLovinMediation", "Java::MAX::onInterstitialDismissed - Reloading");

                // Reload interstitial
                if (interstitialAd != null) {
                    // Starting the next load as soon as the ad closes lets hasAdInterstitial turn
                    // true again without another loadAdInterstitial call.
                    interstitialAd.loadAd();
                }
            }
        };
        interstitialAd.setListener(listener);
    }

    /**
     * Returns pixels: the laid-out banner height once the view has been measured, otherwise the
     * height the adaptive size for the current format would give, so space can be reserved before
     * the first layout.
     */
    @Override
    public float getAdHeight() {
        // Return current banner view height, or if we're not visible yet calculate what it would be.
        if (bannerView != null) {
            int bh = bannerView.getHeight();
            // A view that has been added but not yet laid out reports 0, which falls through to
            // the computed value.
            if (bh > 0) {
                return bh;
            }
        }

        Map<String, String> extras = getParams();
        boolean isTablet = extras.get("tablet") != null;
        MaxAdFormat adFormat = isTablet ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        Activity activity = CoreActivity.getActivityContext();
        return AppLovinSdkUtils.dpToPx(activity, adFormat.getAdaptiveSize(activity).getHeight());
    }

    @Override
    public String getBannerName() {
        if (loadedBannerAd != null) {
            return loadedBannerAd.getNetworkName();
        }

        return getBannerAdUnitId();
    }

    @Override
    public String getInterstitialName() {
        if (loadedInterstitialAd != null) {
            return loadedInterstitialAd.getNetworkName();
        }

        return getInterstitialAdUnitId();
    }

    /**
     * The base attach runs even when this returns false. Without a "max" key no SDK is created and
     * nothing else happens; otherwise initialization starts and true is returned before it
     * completes.
     */
    @Override
    public boolean attach(@NonNull Context context, @NonNull ViewGroup container, @NonNull Map<String, String> params) {
        super.attach(context, container, params);

        if (!params.containsKey("max")) {
            return false;
        }

        sdk = MaxUtils.getSdk(context);
        // If MaxUtils is already initialized, the callback runs at once.
        MaxUtils.initSdk(context, true, () -> applyPendingActions());
        return true;
    }

    @Override
    public boolean isAdPaused() {
        return autoRefreshPaused;
    }

    @Override
    public boolean hasAdInterstitial() {
        if (interstitialAd == null) {
            Logger.info("AppLovinMediation", "Java::MAX::haveRewardedAdInterstitial - not configured");
            return false;
        }
        return interstitialAd.isReady();
    }

    @Override
    public void loadAdInterstitial() {
        if (!MaxUtils.isInitialized()) {
            Logger.error("AppLovinMediation", "Java::MAX::loadAdInterstitial - SDK not yet initialized");
            pendingInterstitialLoad = true;
            return;
        }
        if (interstitialAd == null) {
            Logger.error("AppLovinMediation", "Java::MAX::loadAdInterstitial - not configured");
            pendingInterstitialLoad = true;
            return;
        }
        if (interstitialAd.isReady()) {
            Logger.info("AppLovinMediation", "Java::MAX::loadAdInterstitial - already loaded");
            return;
        }

        try {
            interstitialAd.loadAd();
        } catch (Exception ex) {
            Logger.error("AppLovinMediation", "Java::MAX::Exception creating Ad Interstitial: " + ex.getMessage());
            interstitialAd = null;
            return;
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.destroy();
    }

    @Override
    public void hideAdBanner() {
        try {
            if (bannerView != null) {
                ViewGroup container = getAdContainer();
                if (container != null) {
                    container.removeView(bannerView);
                }
                bannerView.destroy();
                bannerView = null;
            }
        } catch (Exception ex) {
            Logger.error("AppLovinMediation", "Java::MAX::Exception making ad banner invisible: " + ex.getMessage());
        }
    }

    @Override
    public void setAdPaused(boolean adPaused) {
        autoRefreshPaused = adPaused;

        if (bannerView != null) {
            if (adPaused) {
                bannerView.stopAutoRefresh();
            } else {
                bannerView.startAutoRefresh();
            }
        }
    }

    @Override
    public void showAdBanner() {
        // Not initialized yet: remember the request for later
        if (!MaxUtils.isInitialized()) {
            pendingBannerShow = true;
            return;
        }
        if (bannerView != null) {
            // Banner already exists; make it visible and resume refreshing
            Logger.info("AppLovinMediation", "Java::MAX::showBannerAd - Making banner ad visible");
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startAutoRefresh();
            autoRefreshPaused = false;
        } else {
            // Create and set it up
            bannerView = createBannerView();
            ViewGroup container = getAdContainer();
            container.addView(bannerView);
            // Refresh is stopped before loadAd so that the stored pause state applies from the
            // first ad onward.
            if (autoRefreshPaused) {
                bannerView.stopAutoRefresh();
            }
            bannerView.loadAd();
        }
    }

    @Override
    public void showConsentFormIfNeeded(boolean tagged) {
        Activity activity = (Activity)getContext();
        // The answer is applied as at launch.
        ConsentUtils.showConsentDialog(activity, (result) -> MaxUtils.applyConsent(activity, result));
    }

    @Override
    public void showMediationInfo() {
        MaxUtils.showDebugger();
    }

    @Override
    public boolean showAdInterstitial() {
        if (interstitialAd == null) {
            Logger.info("AppLovinMediation", "Java::MAX::showAdInterstitial - not configured");
            return false;
        } else if (!interstitialAd.isReady()) {
            Logger.info("AppLovinMediation", "Java::MAX::showAdInterstitial - Ad not ready so reloading");

            // No ad to show, so reload
            loadAdInterstitial();
            return false;
        } else {
            try {
                Logger.info("AppLovinMediation", "Java::MAX::showAdInterstitial - Showing Ad");
                interstitialAd.showAd();
                return true;
            } catch (Exception ex) {
                Logger.error("AppLovinMediation", "Java::MAX::Exception showing Ad Interstitial: " + ex.getMessage());
                return false;
            }
        }
    }
}
