package com.zenvira.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The game services a platform helper adds, found by the provider id the game passes ("gplus").
 */
public class GameServices {
    private final List<GameMatchState> services = new ArrayList<>();

    public GameServices(Context context) {
    }

    public void addService(GameMatchState service) {
        services.add(service);
    }

    /**
     * The service whose provider id is the given id, or null when none has it.
     */
    public GameMatchState getMatchState(String id) {
        for (GameMatchState service : services) {
            if (service.getProviderId().equals(id))
                return service;
        }
        return null;
    }

    /**
     * One provider's game service. Each provider member has a neutral default that a provider
     * overrides; CoreActivity's calls are named apart from them and forward to them, save isBusy,
     * which a provider overrides too. The current match's state is kept here and reaches the
     * provider through showMatches, sendMatchUpdate and acceptInvitation.
     */
    public static class GameMatchState {
        /** The current match's id, "" when there is none. A provider sets it when a match starts. */
        protected String matchId = "";
        /** The match of a pending turn notification and its text, set by a provider; "" when none. */
        protected String notificationId = "";
        protected String turnDescription = "";
        private String matchData = "";
        private int invitesSent = 0;

        // Provider members, neutral by default
        public boolean supportsRealtime() { return false; }
        public boolean supportsTurnBased() { return false; }
        public boolean supportsAwards() { return false; }
        public void reset() { }
        public boolean isReady() { return false; }
        public boolean isPlayServicesAvailable() { return false; }
        public boolean isSignedIn() { return false; }
        public boolean consumeUpdate() { return false; }
        public void clearCache() { }
        public String getProviderId() { return ""; }
        public String getPlayerId() { return ""; }
        public int getScore() { return 0; }
        public String getServiceName() { return ""; }
        public String getUserName() { return ""; }
        public String getScores(String board) { return ""; }
        public String getAccountName() { return ""; }
        public String getAccessToken() { return ""; }
        public String getServerAuthCode() { return ""; }
        public boolean canShowAwards() { return false; }
        public boolean canShowLeaderboards() { return false; }
        public void login(boolean allowUI) { }
        public void logout(boolean silentMode) { }
        public void refreshAll() { }
        public void refreshScores(String board) { }
        public void sendMatchUpdate(String type, String matchId, String data, String state, String userId) { }
        public void acceptInvitation(String matchId) { }
        public void showMatches() { }
        public void showAwards() { }
        public void showLeaderboard(String board) { }
        public void unlockAward(String id) { }
        public void submitScore(String board, int score) { }

        // CoreActivity's calls
        public void reloadScores(String board) { refreshScores(board); }
        public void showScores(String board) { showLeaderboard(board); }
        public void submitAward(String id) { unlockAward(id); }
        public void logoff(boolean force) { logout(force); }
        public boolean isAvailable() { return isPlayServicesAvailable(); }
        public boolean isBusy() { return false; }
        public boolean isUpdated() { return consumeUpdate(); }
        public boolean isAuthenticated() { return isReady(); }
        /** The player's display name and id, which a provider gives as its access token and auth code. */
        public String getUser() { return getAccessToken(); }
        public String getUserId() { return getServerAuthCode(); }
        public boolean canAward() { return supportsAwards(); }
        public boolean canMatch() { return supportsRealtime() || supportsTurnBased(); }
        public boolean canInvite() { return canMatch(); }

        public void findMatch() {
            if (canMatch())
                showMatches();
        }

        /** Leaves the current match and lets the player pick or start another. */
        public void newMatch() {
            matchId = "";
            matchData = "";
            findMatch();
        }

        public boolean haveMatch() { return matchId.length() > 0; }
        public String getMatch() { return matchData; }
        public int getMatchCount() { return haveMatch() ? 1 : 0; }

        /** Keeps the data as the current match's and, within a match, sends it as the next turn. */
        public void setMatch(String data) {
            matchData = data;
            if (haveMatch())
                sendMatchUpdate("turn", matchId, data, "", getUserId());
        }

        public String getTurnDescription() { return turnDescription; }
        public boolean haveTurnNotification() { return notificationId.length() > 0; }
        public String getNotificationId() { return notificationId; }

        public void deleteTurnNotification() {
            notificationId = "";
            turnDescription = "";
        }

        /** Accepts the notified match and makes it the current one. */
        public void setupNotificationMatch() {
            if (!haveTurnNotification())
                return;
            acceptInvitation(notificationId);
            matchId = notificationId;
            matchData = "";
            deleteTurnNotification();
        }

        /** Invites each of the comma-separated player ids to the current match. */
        public void sendInvites(String playerIds) {
            if (!canInvite() || !haveMatch())
                return;
            for (String playerId : playerIds.split(",")) {
                sendMatchUpdate("invite", matchId, "", "", playerId);
                invitesSent++;
            }
        }

        public int sentInvites() { return invitesSent; }
        public boolean canMessage() { return canMatch() && haveMatch(); }

        /** Sends the message, under its subject, to the current match's players. */
        public void sendMessage(String msg, String appName, String caption, String subject, String imagePath) {
            if (canMessage())
                sendMatchUpdate("message", matchId, msg, subject, getUserId());
        }
    }
}
