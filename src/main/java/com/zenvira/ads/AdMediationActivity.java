/*
 * Routes the base activity's ad hooks to one AdMediation adapter, which is either an AdMob adapter
 * or an AppLovin MAX adapter. initAds calls setupAdMediation, which creates a padded full-screen
 * container once and then picks the preferred network, falling back to the other. setMediator
 * builds and attaches the adapter. Every hook checks for a null adapter and returns 0, an empty
 * string or false when none is set. Hooks that show, hide or load ads post their work to the UI
 * thread, and onDestroy releases the adapter before the base cleanup.
 */
package com.zenvira.ads;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import app.admob.AdmobMediationAdapter;
import mediation.max.MaxMediationAdapter;

public class AdMediationActivity extends CoreActivity {
    public static final String TAG = "AdMediationActivity";

    /**
     * Network used when the container holds no ads_mediation value. setDefaultMediator replaces it
     * and turns null or empty into admob.
     */
    private String _adsDefault = "admob";

    /**
     * Null before setup, after a failed switch and after onDestroy, so every hook checks it.
     */
    private AdMediation _adMediation = null;

    /**
     * Created on the first setupAdMediation call and reused afterwards. It is passed to each
     * adapter's attach.
     */
    private RelativeLayout _adContainer = null;

    @Override
    protected float _getAdHeight() {
        if (_adMediation != null) {
            return _adMediation.getAdHeight();
        }
        return 0;
    }

    @Override
    protected String _getBannerName() {
        if (_adMediation != null) {
            return _adMediation.getBannerName();
        }
        return "";
    }

    @Override
    protected String _getInterstitialName() {
        if (_adMediation != null) {
            return _adMediation.getInterstitialName();
        }
        return "";
    }

    @Override
    protected boolean _haveAdInterstitial() {
        if (_adMediation != null) {
            return _adMediation.hasAdInterstitial();
        }
        return false;
    }

    @Override
    protected void _hideAdBanner() {
        Logger.debug(TAG, "Java::AdMediation::hideBanner");
        // The null check runs inside the posted task, so an adapter cleared before the task runs
        // is skipped.
        runOnUiThread(() -> {
            if (_adMediation != null) {
                _adMediation.hideAdBanner();
            }
        });
    }

    @Override
    protected boolean _isAdPaused() {
        Logger.debug(TAG, "Java::AdMediation::isAdPaused");
        if (_adMediation != null) {
            return _adMediation.isAdPaused();
        }
        return false;
    }

    @Override
    protected void _loadAdInterstitial()
    {
        runOnUiThread(() -> {
            if (_adMediation != null) {
                _adMediation.loadAdInterstitial();
            }
        });
    }

    @Override
    protected void _setAdPaused(boolean paused) {
        Logger.debug(TAG, "Java::AdMediation::setAdPaused - " + paused);
        if (_adMediation != null) {
            _adMediation.setAdPaused(paused);
        }
    }

    protected void _showAdBanner() {
        Logger.debug(TAG, "Java::AdMediation::showBanner");

        // Exceptions from the adapter are logged here rather than propagated, which none of the
        // other posted calls do.
        runOnUiThread(() -> {
            try {
                if (_adMediation != null) {
                    _adMediation.showAdBanner();
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Java::AdMediation::Exception showing ad banner " + ex.getMessage());
            }
        });

    }

    @Override
    protected void _showAdBanner(String bannerId) {
        // bannerId is ignored, so every banner request shows the adapter's single banner.
        _showAdBanner();
    }

    @Override
    protected boolean _showAdInterstitial() {
        runOnUiThread(() -> {
            if (_adMediation != null) {
                _adMediation.showAdInterstitial();
            }
        });
        // Returns true as soon as the task is posted, before the adapter is asked and whether or
        // not one exists.
        return true;
    }

    @Override
    protected void _showConsentFormIfNeeded(boolean force)
    {
        runOnUiThread(() -> {
            if (_adMediation != null) {
                _adMediation.showConsentFormIfNeeded(force);
            }
        });
    }

    @Override
    protected void _showMediationInfo()
    {
        runOnUiThread(() -> {
            if (_adMediation != null) {
                _adMediation.showMediationInfo();
            }
        });
    }

    @Override
    public void initAds() {
        super.initAds();
        setupAdMediation();
    }

    @Override
    protected void onDestroy() {
        // The adapter is destroyed and cleared before the base cleanup, so any later hook call
        // sees null.
        if (_adMediation != null) {
            _adMediation.destroy();
            _adMediation = null;
        }
        super.onDestroy();
    }

    protected void setDefaultMediator(String mediator)
    {
        if (mediator == null || mediator.length() == 0) {
            mediator = "admob";
        }
        _adsDefault = mediator;
    }

    /**
     * Any value other than admob (ignoring case) selects the MAX adapter, and that includes null,
     * which is treated as empty. If the current adapter is already of the chosen kind, it returns
     * true without attaching again. Otherwise a new adapter is attached with the shared container
     * and mParams. That attach throws, rather than returning false, when an argument is null.
     */
    public boolean setMediator(String mediator) {
        boolean outcome = false;
        if (mediator == null) {
            mediator = "";
        }
        if ("admob".equalsIgnoreCase(mediator)) {
            if (_adMediation instanceof AdmobMediationAdapter) {
                return true;
            }
            Logger.info(TAG, "Switching ad mediator to admob.");

            _adMediation = new AdmobMediationAdapter();
            if (_adMediation.attach(this, _adContainer, mParams)) {
                outcome = true;
            } else {
                Logger.error(TAG, "Failed to initialize admob mediation.");
            }
        } else {
            if (_adMediation instanceof MaxMediationAdapter) {
                return true;
            }

            Logger.info(TAG, "Switching ad mediator to AppLovin.");
            _adMediation = new MaxMediationAdapter();
            if (_adMediation.attach(this, _adContainer, mParams)) {
                outcome = true;
            } else {
                Logger.error(TAG, "Failed to initialize AppLovin mediation.");
            }
        }

        // A failed attach leaves no adapter, so the hooks fall back to their neutral values.
        if (!outcome) {
            _adMediation.destroy();
            _adMediation = null;
        }

        return outcome;
    }

    public void setupAdMediation() {
        if (_adContainer == null) {
            _adContainer = new RelativeLayout(this);

            // Orientation depends only on whether a landscape key is present in the parameters,
            // not on its value.
            boolean isLandscape = CoreActivity.mParams.containsKey("landscape");

            float spacing = 5.0f * CoreActivity.getScale();
            RectF safeArea = CoreActivity.getSafeAreaRectF();

            // Landscape pads the left and right sides, portrait pads the top and bottom, and each
            // padded side gets the same value. Example: scale 2 gives spacing 10; a safe-area top
            // of 40 gives paddingY = (int)(40 + 5) = 45.
            int paddingX = (isLandscape ? (int)(safeArea.left + spacing / 2.0f) : 0);
            int paddingY = (!isLandscape ? (int)(safeArea.top + spacing / 2.0f) : 0);

            _adContainer.setPadding(paddingX, paddingY, paddingX, paddingY);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(_adContainer, params);
        }

        // Use preferred mediation option
        String mediator = containerStringForKey("ads_mediation");
        // A missing or empty preference falls back to _adsDefault.
        if (mediator == null || mediator.length() == 0) {
            mediator = _adsDefault;
        }

        // The preferred network is tried first, and the other only if that one fails. Example: a
        // preference of max tries max and, on failure, admob.
        if ("admob".equalsIgnoreCase(mediator)) {
            if (!setMediator("admob")) {
                setMediator("max");
            }
        } else {
            if (!setMediator("max")) {
                setMediator("admob");
            }
        }
    }

}
