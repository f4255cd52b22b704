/*
 * Obtains the referrer string, parses it into query parameters and hands both to a
 * ReferrerCallback. resolveReferrer tries three steps in order: it queues the callback while an
 * instant app has not yet handled its launch intent, then answers from the value saved in default
 * shared preferences under "cref", and otherwise queries the Install Referrer service.
 * handleInstantAppIntent saves the launch URI's referrer and answers the queued callbacks. Errors
 * are logged rather than thrown.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.DeadObjectException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.util.ErrorLogger;
import j.a.util.QueryParser;

import org.apache.commons.lang3.StringUtils;

public class ReferrerTracker {

    /**
     * False until handleInstantAppIntent runs inside an instant app; while it is false there,
     * resolveReferrer queues callbacks instead of answering them.
     */
    public static boolean instantAppActive;
    // Callbacks that wait for the instant app referrer from the launch intent
    public static Deque<ReferrerCallback> pendingCallbacks = new ArrayDeque<>();

    public static void deliverReferrer(Context context, String referrer, ReferrerCallback callback) {
        notifyCallback(context, referrer, callback);
    }

    public static void storeReferrer(Context context, String referrer) {
        saveReferrer(context, referrer);
    }

    public static void retryInstallReferrer(Context context, ReferrerCallback callback) {
        fetchInstallReferrer(context, callback);
    }

    /**
     * A null or empty referrer becomes "" with an empty parameter map; otherwise QueryParser
     * splits it. Exceptions from parsing or from the callback itself are logged, not rethrown.
     */
    public static void notifyCallback(Context context, String referrer, ReferrerCallback callback) {
        try {
            Map<String, List<String>> parameters;

            if (StringUtils.isEmpty(referrer)) {
                referrer = "";
                parameters = new LinkedHashMap<>();
            } else {
                parameters = QueryParser.parse(referrer);
            }

            callback.onReferrerResult(context, referrer, parameters);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static String loadSavedReferrer(Context context) {
        try {
            // Null when nothing was saved or the read fails; a saved "" is non-null and is
            // returned as it is.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("cref",  null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public static void resolveReferrer(Context context, ReferrerCallback callback) {
        try {
            if (InstantAppDetector.isInstantApp(context) && !instantAppActive) {
                // push adds at the head, and the loop in handleInstantAppIntent walks from the
                // head, so the most recently queued callback is answered first.
                pendingCallbacks.push(callback);
                return;
            }

            final String savedReferrer = loadSavedReferrer(context);
            // Example: after an instant app launch has saved "", later calls answer with "" at
            // once instead of querying the service.
            if (savedReferrer != null) {
                notifyCallback(context, savedReferrer, callback);
                return;
            }

            fetchInstallReferrer(context, callback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void fetchInstallReferrer(Context context, ReferrerCallback callback) {
        try {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

            referrerClient.startConnection(new InstallReferrerStateListener() {
                // Set once setup has finished: the callback is answered (or retried) from there.
                boolean setupFinished;

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    setupFinished = true;
                    // Any non-OK setup response ends the connection and answers with an empty
                    // referrer.
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                        referrerClient.endConnection();
                        deliverReferrer(context, "", callback);
                        return;
                    }

                    try {
                        ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();

                        String referrer = referrerDetails.getInstallReferrer();
                        // Only a non-empty referrer is saved, so an empty result leads to another
                        // service query on the next resolveReferrer call.
                        if (!StringUtils.isEmpty(referrer)) {
                            storeReferrer(context, referrer);
                        }

                        deliverReferrer(context, referrer, callback);
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                        // A dead service connection starts over with a new client; the current
                        // connection is still ended below.
                        retryInstallReferrer(context, callback);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        deliverReferrer(context, "", callback);
                    }
                    // Reached after success, after the retry and after the logged-failure path
                    // alike.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // Builds a new client and starts over, unless setup already finished.
                    if (!setupFinished) {
                        retryInstallReferrer(context, callback);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or connecting the client is only logged; the callback then
            // receives no answer.
            ErrorLogger.log(e);
        }
    }

    /**
     * Stores the launch URI's "referrer" query parameter and answers every queued callback once.
     * Without intent data the stored value is "".
     */
    public static void handleInstantAppIntent(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            if (!InstantAppDetector.isInstantApp(activity)) {
                return;
            }

            // Set before the intent is read, so even if a later step throws, resolveReferrer stops
            // queuing from then on.
            instantAppActive = true;

            Intent intent = activity.getIntent();

            String referrer = "";
            Uri referrerUrl = intent.getData();
            if (referrerUrl != null) {
                Log.i("GPRef", "Found instant app referrer url: " + referrerUrl);
                // getQueryParameter gives null when the URI has no "referrer" parameter; that null
                // is saved and passed on, and notifyCallback turns it into "".
                referrer = referrerUrl.getQueryParameter("referrer");
            }

            storeReferrer(activity, referrer);

            for (ReferrerCallback callback : pendingCallbacks) {
                notifyCallback(activity, referrer, callback);
            }
            pendingCallbacks.clear();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void saveReferrer(Context context, String referrer) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cref", referrer).commit();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Receives a non-null referrer and its parsed parameters; the map is empty for an empty
     * referrer.
     */
    public interface ReferrerCallback {
        void onReferrerResult(Context context, String referrer, Map<String, List<String>> parameters);
    }
}
