/*
 * Obtains, caches and replaces the user token that service calls authenticate with, and drives
 * login, PIN login, PIN check and logout. One static map entry under a single key holds the
 * current token as a Task, so callers share one pending or finished fetch. getUserToken fills that
 * entry through the account provider, setUserToken replaces it once the user type check passes,
 * and logout stores a finished null task. retryCallback lets a call chain that fails with an
 * AuthenticationException fetch a fresh token and run its callback once more. Each change of user
 * also clears ServiceClientCache with the Login reason.
 */
package de.meldalio.epg.backend;

import de.meldalio.CacheHashMap;
import de.meldalio.epg.backend.model.OAuthTokens;
import de.meldalio.epg.common.ClearCacheReason;
import de.meldalio.epg.common.UserType;
import de.meldalio.util.Log.Logger;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

import java.util.concurrent.ExecutionException;

public class ServiceAccountManager {

    private static final String TAG = ServiceAccountManager.class.getName();


    /**
     * Set to a new SamServiceAccountProvider by getUserToken on the first fetch that finds it
     * null; assigning it before then changes where new tokens come from.
     */
    public static IServiceAccountProvider currentProvider = null;


    private static final String userTokenKey = ServiceAccountManager.TAG + ".getUserToken";

    /**
     * Only userTokenKey is ever stored, so in effect the map holds a single token task shared by
     * all callers; the task itself is cached, not just its value, so concurrent callers wait on
     * the same fetch.
     */
    private static final CacheHashMap<String, Task<String>> mCacheUserToken = new CacheHashMap<String, Task<String>>(CacheHashMap.CacheAlgorithm.FIFO, 100, 3600);

    /**
     * Löscht den zwischengespeicherten Benutzer-Token bei Neustart oder Login.
     */
    public synchronized static void clearCache(ClearCacheReason reason) {
        // Only ApplicationRestart and Login drop the token; any other reason leaves it in place.
        switch (reason) {
            case ApplicationRestart:
            case Login:
                mCacheUserToken.clear();
                break;
        }
    }

    /**
     * Führt initiales versuchen der Methode durch.
     * Bei bei einer AuthenticationException wird das Token neu angefordert und versucht den servicecall erneut durchzuführen.
     *
     * @return Liefert wieder ein Task der eigentlichen Zielfunktion zurück
     */
    private static <VResult> CallableTask<VResult, VResult> retryCallback(final ServiceClientContext context, final ServiceClientContextAuthentication authContext, final CallableTask<VResult, String> callback, final String methodName) {
        // The returned step inspects the outcome of the first attempt; a success passes straight
        // through, so the callback only runs again after an authentication failure.
        return new CallableTask<VResult, VResult>() {
            @Override
            public VResult call(Task<VResult> task) throws Exception {
                VResult result;
                try {
                    result = task.get();
                } catch (ExecutionException ex) {
                    // The AuthenticationException may arrive wrapped as a cause, so the exception
                    // chain is searched instead of checking the direct type.
                    final AuthenticationException authenticationException = Task.findException(ex, AuthenticationException.class);
                    if (authenticationException != null) {
                        Logger.instance.d(TAG, "Get AuthenticationException for '" + methodName + "'");
                        // Passing the exception lets getUserToken see which token failed and start
                        // a new fetch instead of returning the same cached one. The callback then
                        // runs once with the new token, and if it fails again that error
                        // propagates without another retry.
                        result = getUserToken(context, authContext, authenticationException).continueWith(callback).get();
                    } else {
                        // Calling get again rethrows the original failure unchanged for errors
                        // that are not about authentication.
                        result = task.get();
                    }
                }
                return result;
            }
        };
    }

    /**
     * Holt sich das Benutzer Token
     */
    public static Task<String> getUserToken(final ServiceClientContext context, final ServiceClientContextAuthentication authContext, final AuthenticationException authExc) {


        // Checked before the lock, so a null context fails at once even when a cached token
        // exists.
        if (authContext == null) {
            throw new IllegalArgumentException("AuthContext");
        }

        synchronized (mCacheUserToken) {
            Task<String> result = mCacheUserToken.get(userTokenKey);
            // A new fetch starts only when nothing is cached, or when the caller reports an
            // authentication failure and the finished cached task holds the very token (compared
            // with ==) that failed. If the cached task is still running or already holds a
            // different token, another caller has refreshed it and that task is returned, so
            // parallel failures share one fetch.
            if (result == null || (authExc != null && result.isDone() && result.getRaw() == authExc.getAuthToken())) {

                if (authExc != null)
                    Logger.instance.d(TAG, "Start reauthentication");
                else
                    Logger.instance.d(TAG, "Start initial authentication");

                // Service client cache entries are cleared with the Login reason before the new
                // token is fetched.
                ServiceClientCache.clearCache(ClearCacheReason.Login);

                if (currentProvider == null) {
                    Logger.instance.d(TAG, "Creating new default instance of ServiceAccountProvider");
                    currentProvider = new SamServiceAccountProvider();
                }

                Task<String> providerTokenTask = currentProvider.getToken(context, authContext, authExc);
                // On failure the token entry is cleared, so the next getUserToken call starts a
                // fresh fetch instead of returning the failed task again; get is then called once
                // more to rethrow the error to this caller.
                result = providerTokenTask.continueWith(new CallableTask<String, String>() {
                    @Override
                    public String call(Task<String> task) throws Exception {
                        String result;
                        try {
                            result = task.get();
                        } catch (Exception ex) {
                            // drop the failed token task so the next call authenticates again
                            Logger.instance.d(TAG, "clear cache for getUserToken");
                            ServiceAccountManager.clearCache(ClearCacheReason.Login);
                            result = task.get();
                        }
                        return result;
                    }
                });
                // Stored while still holding the lock, so a second caller entering right after
                // sees the pending task and waits on it.
                mCacheUserToken.put(userTokenKey, result);
            }

            return result;
        }
    }

    /**
     * Logged Device und User aus dem System aus.
     * Löscht alle aktuellen Cache daten.
     */
    public static Task<Void> logout(final ServiceClientContext context, final ServiceClientContextAuthentication authContext) {
        // Starting from an already completed task makes the clearing run as a continuation, so the
        // caller receives a Task like the other operations.
        Task<Void> logoutTask = Task.fromResult(null);
        return logoutTask.continueWith(new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                task.get();

                ServiceClientCache.clearCache(ClearCacheReason.Login);
                ServiceAccountManager.clearCache(ClearCacheReason.Login);

                // reset token task
                mCacheUserToken.put(userTokenKey, Task.fromResult(null));

                // After the null task is stored, getUserToken called without an exception returns
                // that finished null task instead of starting authentication, until login or
                // setUserToken replaces it. The account data in authContext is then cleared and
                // saved.
                authContext.clearAccountData();
                authContext.saveData();
                return null;
            }
        });
    }

    /**
     * Führt ein Login für den übergebenen Benutzer aus
     *
     * @param username    Benutzername
     * @param password    Passwort
     * @return Liefert ein signifikantes Token für den Benutzer zurück
     */
    public static Task<String> login(final ServiceClientContext context, final ServiceClientContextAuthentication authContext, String username, String password, boolean persistRefreshToken) {
        // Credentials go into a separate context, so the caller's authContext is changed only
        // after the whole login succeeds.
        ServiceClientContextAuthentication tempAuthContext = new ServiceClientContextAuthentication();
        tempAuthContext.setUsername(username);
        tempAuthContext.setPassword(password);

        // get a user token by username and password, set it as the current user token, then persist the refresh token
        Task<OAuthTokens> taskToken = SamServiceClient.getUserToken(context, tempAuthContext);

        return taskToken
                .continueWith(new CallableTask<Task<Void>, OAuthTokens>() {
                    @Override
                    public Task<Void> call(Task<OAuthTokens> task) throws Exception {
                        OAuthTokens token;
                        token = task.get();
                        // The unwrap below flattens the nested Task returned here, so the next
                        // step waits for the user type check and cache update to finish.
                        return setUserToken(context, token.getAccessToken());
                    }
                })
                .unwrap()
                .continueWith(new CallableTask<String, Void>() {
                    @Override
                    public String call(Task<Void> task) throws Exception {
                        task.get();
                        // taskToken has already completed because the previous step depended on
                        // it; re-reading it gives the refresh token, which is stored only after
                        // setUserToken succeeded, so a failed user type check leaves authContext
                        // unchanged.
                        OAuthTokens token = taskToken.get();
                        authContext.setPersistRefreshToken(persistRefreshToken);
                        authContext.setRefreshToken(token.getRefreshToken());
                        authContext.saveData();

                        return token.getAccessToken();
                    }
                });

    }

    public static Task<String> loginPin(final ServiceClientContext context, final ServiceClientContextAuthentication authContext, final String pin, boolean persistRefreshToken) {
        ServiceClientContextAuthentication tempAuthContext = new ServiceClientContextAuthentication();

        // get a user token via the device JWT, check the PIN with it, then set the user token and persist the refresh token
        final Task<OAuthTokens> taskToken = SamServiceClient.getDeviceJwtToken(context, tempAuthContext)
                .continueWith(new CallableTask<Task<OAuthTokens>, String>() {
                    @Override
                    public Task<OAuthTokens> call(Task<String> task) throws Exception {
                        String token;
                        token = task.get();
                        tempAuthContext.setJwtToken(token);
                        return SamServiceClient.getUserToken(context, tempAuthContext);
                    }
                }).unwrap();

        // The PIN is checked with the access token from the JWT login; if the check fails, the
        // later steps rethrow that failure before any user token is set.
        Task<OAuthTokens> taskTokenPin = taskToken.continueWith(new CallableTask<Task<OAuthTokens>, OAuthTokens>() {
            @Override
            public Task<OAuthTokens> call(Task<OAuthTokens> task) throws Exception {
                return SamServiceClient.checkUserPin(context, tempAuthContext, task.get().getAccessToken(), pin);
            }
        }).unwrap();


        return taskTokenPin
                .continueWith(new CallableTask<Task<Void>, OAuthTokens>() {
                    @Override
                    public Task<Void> call(Task<OAuthTokens> task) throws Exception {
                        task.get();
                        // The tokens from the JWT login are used here, not the PIN check's result,
                        // which only serves as a gate.
                        OAuthTokens token = taskToken.get();

                        // now set user-token only
                        return setUserToken(context, token.getAccessToken());
                    }
                }).unwrap()
                .continueWith(new CallableTask<String, Void>() {
                    @Override
                    public String call(Task<Void> task) throws Exception {
                        task.get();
                        OAuthTokens token = taskToken.get();
                        authContext.setPersistRefreshToken(persistRefreshToken);
                        authContext.setRefreshToken(token.getRefreshToken());
                        authContext.saveData();

                        return token.getAccessToken();
                    }
                });

    }

    /**
     * Wird aufgerufen wenn ein User für die Die App ein neues signifikantes Token bekommen hat
     *
     * @param token   das neue signifikante Token
     */
    public static Task<Void> setUserToken(final ServiceClientContext context, final String token) {

        // Entertain is the default target; only the Wia feature ID switches the user type the
        // token is checked against.
        UserType.UserTargetTypes userTargetType = UserType.UserTargetTypes.Entertain;
        if (PlatformProperties.getFeatureId() == FeatureId.Wia) {
            userTargetType = UserType.UserTargetTypes.Wia;
        }

        return ServiceClient.checkUserType(context, token, userTargetType)
                .continueWith(new CallableTask<Void, Void>() {
                    @Override
                    public Void call(Task<Void> task) throws Exception {
                        task.get();
                        // Under the lock that getUserToken holds, so a token fetch it starts
                        // cannot come between the clear and the put.
                        synchronized (mCacheUserToken) {
                            // The clear runs before the put because
                            // ServiceAccountManager.clearCache empties mCacheUserToken; in the
                            // other order the new token would be erased at once.
                            ServiceClientCache.clearCache(ClearCacheReason.Login);
                            ServiceAccountManager.clearCache(ClearCacheReason.Login);
                            mCacheUserToken.put(userTokenKey, Task.fromResult(token));
                        }

                        return null;
                    }
                });

    }

    /**
     * Führt einen PIN Check aus.
     */
    public static Task<String> checkUserPin(final ServiceClientContext context, final ServiceClientContextAuthentication authContext, final String pin) {

        // Kept in a variable because the same callback runs for the first attempt and, through
        // retryCallback, for the retry with a new token.
        final CallableTask<OAuthTokens, String> callback = new CallableTask<OAuthTokens, String>() {
            @Override
            public OAuthTokens call(Task<String> task) throws Exception {
                return SamServiceClient.checkUserPin(context, authContext, task.get(), pin).get();
            }
        };

        // Passing null for the exception reuses any cached token; the returned access token is
        // taken from the tokens the PIN check returns.
        return getUserToken(context, authContext, null)
                .continueWith(callback)
                .continueWith(retryCallback(context, authContext, callback, "checkUserPin"))
                .continueWith(new CallableTask<String, OAuthTokens>() {
                    @Override
                    public String call(Task<OAuthTokens> task) throws Exception {
                        return task.get().getAccessToken();
                    }
                });

    }
}
