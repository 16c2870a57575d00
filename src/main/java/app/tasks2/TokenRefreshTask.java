/*
 * Applies a finished token refresh to the current access token. It builds a new AccessToken from
 * the pending refresh's token string and expiry values, falling back to the captured token's
 * values for any field the refresh left empty. It takes the three passed-in permission sets only
 * when the flag is set. Nothing is changed if no token is current or if the current user differs
 * from the captured token's user. The manager's refreshing flag is reset to false on every exit
 * path.
 */
package app.tasks2;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import tokens.TokenStore;

public final class TokenRefreshTask implements Runnable {
    public final PendingRefresh request;
    public final AccessToken token;
    /**
     * When true, the three sets below replace the token's permission sets; when false, the token's
     * own sets are kept.
     */
    public final AtomicBoolean unchanged;
    public final HashSet grantedPerms;
    public final HashSet declinedPerms;
    public final HashSet expiredPerms;
    public final TokenManager owner;

    public TokenRefreshTask(PendingRefresh request, AccessToken token, AtomicBoolean unchanged, HashSet grantedPerms, HashSet declinedPerms, HashSet expiredPerms, TokenManager owner) {
        this.request = request;
        this.token = token;
        this.unchanged = unchanged;
        this.grantedPerms = grantedPerms;
        this.declinedPerms = declinedPerms;
        this.expiredPerms = expiredPerms;
        this.owner = owner;
    }

    @Override
    public final void run() {
        AccessToken current = token;
        PendingRefresh pending = request;
        AtomicBoolean unchangedFlag = unchanged;
        Set granted = grantedPerms;
        Set declined = declinedPerms;
        Set expired = expiredPerms;
        TokenManager manager = owner;

        String newToken;
        int expiresAt;
        String graphDomain;
        Long dataExpires;
        // The flag is captured before the try so that the finally can reset it on every exit,
        // including the early returns.
        AtomicBoolean refreshFlag = manager.refreshing;
        newToken = (String) pending.accessToken;
        expiresAt = pending.expiresAt;
        graphDomain = (String) pending.graphDomain;
        dataExpires = (Long) pending.dataAccessExpirationTime;
        try {
            TokenStore tokenStore = TokenManager.store;
            // With no current token there is nothing to update; the finally still clears the flag.
            if (tokenStore.instance().currentAccessToken == null) {
                return;
            }
            AccessToken accessToken = tokenStore.instance().currentAccessToken;
            // Only apply the refresh if the same user is still signed in.
            if (!Objects.equals(accessToken == null ? null : accessToken.getUserId(), current.getUserId())) {
                return;
            }
            // A new token is built only for a permission update, a new token string or an absolute
            // expiry. A refresh carrying only expiresIn, with no token string and the flag false,
            // changes nothing.
            if (unchangedFlag.get() || newToken != null || expiresAt != 0) {
                Date expirationTime = current.getExpires();
                // expiresAt counts seconds since the epoch and takes priority, while expiresIn
                // counts seconds from now. For example, expiresIn 3600 gives now plus 3,600,000
                // ms; with neither set, the old expiry stays.
                if (pending.expiresAt != 0) {
                    expirationTime = new Date(pending.expiresAt * 1000L);
                } else if (pending.expiresIn != 0) {
                    long time = new Date().getTime();
                    expirationTime = new Date((pending.expiresIn * 1000L) + time);
                }
                String tokenString = newToken == null ? current.getToken() : newToken;
                String applicationId = current.getApplicationId();
                String userId = current.getUserId();
                // When the flag is set, the new sets are used as given, even if empty.
                Set permissions = !unchangedFlag.get() ? current.getPermissions() : granted;
                Set declinedPermissions = !unchangedFlag.get() ? current.getDeclinedPermissions() : declined;
                Set expiredPermissions = !unchangedFlag.get() ? current.getExpiredPermissions() : expired;
                AccessTokenSource source = current.getSource();
                Date lastRefresh = new Date();
                // dataExpires is also in seconds, and null keeps the token's existing data access
                // expiry.
                Date dataAccessExpirationTime = dataExpires != null ? new Date(1000 * dataExpires.longValue()) : current.getDataAccessExpirationTime();
                if (graphDomain == null) {
                    graphDomain = current.getGraphDomain();
                }
                // The constructor arguments are positional, so their order must match
                // AccessToken's parameter list. lastRefresh is always the moment of this update.
                tokenStore.instance().setCurrentAccessToken(new AccessToken(tokenString, applicationId, userId, permissions, declinedPermissions, expiredPermissions, source, expirationTime, lastRefresh, dataAccessExpirationTime, graphDomain), true);
            }
        } finally {
            // This runs on every path, including the early returns and any exception from building
            // or storing the token.
            refreshFlag.set(false);
        }
    }
}
