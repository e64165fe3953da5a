/*
 * Adapts the GameServices.GameMatchState contract to the GPlusHelper singleton: each method
 * fetches GPlusHelper.getInstance() and forwards the call, usually behind a guard. Most guards
 * need isReady(), which combines the persisted login flag with the live Google sign-in state, and
 * many also need a capability check. When a guard fails, getters return "", 0 or false and actions
 * do nothing. Caching, the dirty flag and all service state live in GPlusHelper, not here.
 */
package app.platform;

import com.zenvira.library.GameServices;

public class GPlusBridge extends GameServices.GameMatchState
{
    boolean enabled = false;
    private String pendingName = "";

    @Override
    public boolean supportsRealtime()
    {
        return GPlusHelper.getInstance().supportsRealtime();
    }

    @Override
    public boolean supportsTurnBased()
    {
        return GPlusHelper.getInstance().supportsTurnBased();
    }

    @Override
    public boolean supportsAwards()
    {
        // Fixed true, so the award calls below are gated on isReady() alone, unlike the
        // realtime-gated calls.
        return true;
    }

    @Override
    public void reset()
    {
        // GPlusHelper.supportsRealtime returns false, so this guard fails, as does every
        // supportsRealtime() && isReady() guard in this class; those calls return defaults or do
        // nothing.
        if (supportsRealtime() && isReady())
        {
            GPlusHelper.getInstance().reset();
        }
    }

    @Override
    public boolean isReady()
    {
        return GPlusHelper.getInstance().isReady();
    }

    @Override
    public boolean isPlayServicesAvailable()
    {
        return GPlusHelper.getInstance().isPlayServicesAvailable();
    }

    @Override
    public boolean isSignedIn()
    {
        return GPlusHelper.getInstance().isSignedIn();
    }

    @Override
    public boolean isBusy()
    {
        return GPlusHelper.getInstance().isBusy();
    }

    /**
     * Read-once: GPlusHelper clears its flag on every call, so only the first poller after a
     * change sees true.
     */
    @Override
    public boolean consumeUpdate()
    {
        // Return true if dirty
        return GPlusHelper.getInstance().consumeUpdate();
    }

    @Override
    public void clearCache()
    {
        GPlusHelper.getInstance().clearCache();
    }

    @Override
    public String getProviderId()
    {
        // The same "gplus" tag that GPlusHelper.refreshScores writes into the fourth field of each
        // score row.
        return "gplus";
    }

    @Override
    public String getPlayerId()
    {
        return (supportsRealtime() && isReady()) ? GPlusHelper.getInstance().getPlayerId() : "";
    }

    @Override
    public int getScore()
    {
        return (supportsRealtime() && isReady()) ? GPlusHelper.getInstance().getScore() : 0;
    }

    @Override
    public String getServiceName()
    {
        return "Google Play";
    }

    @Override
    public String getUserName()
    {
        return (supportsRealtime() && isReady()) ? GPlusHelper.getInstance().getUserName() : "";
    }

    @Override
    public String getScores(String type)
    {
        // Score reading needs only isReady(), so it works although realtime support is off. It
        // returns the CSV text cached by GPlusHelper.refreshScores, or "" before any refresh.
        if (!isReady())
        {
            return "";
        }
        return GPlusHelper.getInstance().getScores(type);
    }

    @Override
    public String getAccountName()
    {
        return (supportsRealtime() && isReady()) ? GPlusHelper.getInstance().getAccountName() : "";
    }

    @Override
    public String getAccessToken()
    {
        // The token and auth-code getters are gated on Play Services availability instead of
        // realtime support, so they can return values once the player is signed in.
        return (isPlayServicesAvailable() && isReady()) ? GPlusHelper.getInstance().getAccessToken() : "";
    }

    @Override
    public String getServerAuthCode()
    {
        return (isPlayServicesAvailable() && isReady()) ? GPlusHelper.getInstance().getServerAuthCode() : "";
    }

    @Override
    public boolean canShowAwards()
    {
        return supportsRealtime() && isReady() && GPlusHelper.getInstance().canShowAwards();
    }

    @Override
    public boolean canShowLeaderboards()
    {
        return supportsRealtime() && isReady() && GPlusHelper.getInstance().canShowLeaderboards();
    }

    @Override
    public void login(boolean allowUI)
    {
        // login and logout are forwarded without a readiness check, because they are what sets or
        // clears readiness; GPlusHelper logs and returns if setup has not run.
        GPlusHelper.getInstance().login(allowUI);
    }

    @Override
    public void logout(boolean silentMode)
    {
        GPlusHelper.getInstance().logout(silentMode);
    }

    @Override
    public void refreshAll()
    {
        if (supportsRealtime() && isReady())
        {
            GPlusHelper.getInstance().refreshAll();
        }
    }

    @Override
    public void refreshScores(String scoreType)
    {
        if (!isReady())
        {
            return;
        }
        GPlusHelper.getInstance().refreshScores(scoreType);
    }

    @Override
    public void sendMatchUpdate(String type, String matchId, String data, String state, String userId)
    {
        // GPlusHelper.supportsTurnBased returns false, so match updates are never forwarded.
        if (supportsTurnBased() && isReady())
        {
            GPlusHelper.getInstance().sendMatchUpdate(type, matchId, data, state, userId);
        }
    }

    @Override
    public void acceptInvitation(String systemId)
    {
        if (supportsRealtime() && isReady())
        {
            GPlusHelper.getInstance().acceptInvitation(systemId);
        }
    }

    @Override
    public void showMatches()
    {
        if (supportsRealtime() && isReady())
        {
            GPlusHelper.getInstance().showMatches();
        }
    }

    @Override
    public void showAwards()
    {
        if (supportsAwards() && isReady())
        {
            GPlusHelper.getInstance().showAwards();
        }
    }

    @Override
    public void showLeaderboard(String id)
    {
        if (!isReady())
        {
            return;
        }
        GPlusHelper.getInstance().showLeaderboard(id);
    }

    @Override
    public void unlockAward(String id)
    {
        if (supportsAwards() && isReady())
        {
            GPlusHelper.getInstance().unlockAward(id);
        }
    }

    @Override
    public void submitScore(String id, int score)
    {
        // A call made while not ready is dropped without a log. When ready, GPlusHelper resolves
        // the key to a resource id and refreshes that board after a successful submission.
        if (!isReady())
        {
            return;
        }
        GPlusHelper.getInstance().submitScore(id, score);
    }
}
