/*
 * Fans analytics calls out to every registered AnalyticsTracker and records app-start milestones
 * in the default shared preferences. Trackers sit in an insertion-ordered set, so each logEvent,
 * logException, logPurchase and logScreen call reaches them in the order they were added. A
 * tracker that throws does not stop the rest. onAppStart reads and clears a first-open flag and
 * logs start events, then calls updateSessionCounter. That method keeps a "timestamp|days" string
 * and emits a retention event whenever more than a day has passed since the stored timestamp.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import app.update.InstantAppDetector;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import app.core.util.ErrorLogger;

public class AnalyticsManager {

    /**
     * Indexed by the stored day count: updateSessionCounter maps count 0 to "first", 1 to
     * "second", and so on.
     */
    public final List<String> ordinals = Arrays.asList("first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth");
    /**
     * LinkedHashSet keeps registration order, and a second add of an equal tracker is ignored.
     */
    public final Set<AnalyticsTracker> trackers = new LinkedHashSet<>();

    public void logError(Throwable e) {
        e.printStackTrace();
    }

    // Adds an analytics tracker
    public AnalyticsTracker addTracker(AnalyticsTracker tracker) {
        // A null tracker is not stored and the caller gets null back, so code chaining on the
        // result must check it.
        if (tracker == null) {
            return null;
        }

        this.trackers.add(tracker);
        return tracker;
    }

    public void logEvent(Context context, String eventName, String value) {
        for (AnalyticsTracker tracker : this.trackers) {
            try {
                // Each tracker has its own try, so an exception from one is printed and the loop
                // moves on to the next.
                tracker.logEvent(context, eventName, value);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    public void logException(Context context, Throwable e) {
        for (AnalyticsTracker tracker : this.trackers) {
            try {
                tracker.logException(context, e);
            } catch (Exception ex) {
                logError(ex);
            }
        }
    }

    public void onAppStart(Context context) {
        if (context == null) {
            return;
        }

        try {
            // The prefix splits every start event by launch mode, e.g. "instant_app_start" versus
            // "installed_app_start".
            String eventPrefix = InstantAppDetector.isInstantApp(context) ? "instant_app" : "installed_app";

            // The flag is written as false before the event is logged. isFirstOpen defaults to
            // true, so only a start with no stored flag, or an unreadable one, takes this branch.
            if (isFirstOpen(context)) {
                setFirstOpen(context, false);
                this.logEvent(context, eventPrefix + "_first_open", "");
            }

            this.logEvent(context, eventPrefix + "_start", "");
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        // Kept in its own try so that a failure in the start events still lets the session counter
        // update.
        try {
            this.updateSessionCounter(context);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
        for (AnalyticsTracker tracker : this.trackers) {
            try {
                tracker.logPurchase(context, value, currency, contentType, contentId);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    public void logScreen(Activity activity, String screenName) {
        for (AnalyticsTracker tracker : this.trackers) {
            try {
                tracker.logScreen(activity, screenName);
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    public final boolean isFirstOpen(Context context) {
        try {
            // A missing key defaults to true, and a read failure also ends in true below, so an
            // unreadable preference counts as a first open.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("2b_firstOpen", true);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        return true;
    }

    public final void setFirstOpen(Context context, boolean v) {
        try {
            // commit() writes synchronously, so the flag is stored before onAppStart logs the
            // first-open event.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("2b_firstOpen", v)
                    .commit();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    // Reads the stored "timestamp|days" session counter
    public final Map.Entry<Long, Integer> readSessionCounter(Context context) {
        try {
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString("2b_sessionCounter", null);
            // A null or empty stored value falls through to return null, the same as malformed
            // data. Example: "1700000000000|3" gives timestamp 1700000000000 and 3 days. "1|2|3"
            // has three parts and gives null, and a non-numeric part throws inside the try, is
            // logged, and also ends in null.
            if (!StringUtils.isEmpty(value)) {
                String[] values = value.split("\\|");
                if (values.length != 2) {
                    return null;
                }

                long lastSessionTimestamp = Long.parseLong(values[0]);
                int sessionDays = Integer.parseInt(values[1]);
                return new AbstractMap.SimpleEntry<>(lastSessionTimestamp, sessionDays);
            }

        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        return null;
    }

    public final void updateSessionCounter(Context context) {
        try {
            int sessionDays = 0;
            long lastSessionTimestamp = 0;
            boolean updateSession = false;

            Map.Entry<Long, Integer> entry = readSessionCounter(context);
            if (entry != null) {
                lastSessionTimestamp = entry.getKey();
                sessionDays = entry.getValue();

                long now = System.currentTimeMillis();
                long diff = now - lastSessionTimestamp;

                // 1000*60*60*24 is 86,400,000 ms, one day, and fits in an int. Within that window
                // nothing is written or logged. After it, the timestamp moves to now and the count
                // rises by one, so the count tracks gaps longer than a day rather than calendar
                // days.
                if (diff <= 1000 * 60 * 60 * 24) {
                    updateSession = false;
                } else {
                    lastSessionTimestamp = now;
                    sessionDays++;
                    updateSession = true;
                }

            } else {
                // With no readable counter (first run or a malformed value), the count starts at 0
                // and is written, which logs "retention_day_first".
                lastSessionTimestamp = System.currentTimeMillis();
                sessionDays = 0;
                updateSession = true;
            }

            if (updateSession) {
                // Locale.US keeps the digits ASCII so that readSessionCounter's Long and Integer
                // parsing works in any device locale.
                String sessionCounterStr = String.format(Locale.US, "%d|%d", lastSessionTimestamp, sessionDays);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("2b_sessionCounter", sessionCounterStr).commit();

                // ordinals.size() - 1 is 9, so counts 0 through 8 log retention_day_first through
                // retention_day_ninth. At 9 and above the counter is still stored, but no event is
                // sent.
                if (sessionDays >= 0 && sessionDays < this.ordinals.size() - 1) {
                    String sessionDayName = this.ordinals.get(sessionDays);
                    this.logEvent(context, String.format("retention_day_%s", sessionDayName), "");
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
