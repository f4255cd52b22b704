/*
 * Holds rating-prompt and remove-ads settings read once from a JSON object and exposed through
 * plain getters. The fields are public, so callers can also change them after construction.
 */
package rating;

import org.json.JSONObject;

public class RatingConfig {
    public int requiredAppLaunchCount;

    //Shows rating dialog every N app opens.
    public int ratingDialogEveryNLaunch;


    public float ratingPriority;

    public float removeAdsPriority;

    public RatingConfig(JSONObject config) {
        // With a null config nothing is read, so every field keeps Java's zero default instead of
        // the 3 and 5 fallbacks below.
        if (config != null) {
            this.requiredAppLaunchCount = config.optInt("requiredAppLaunchCount", 3);
            // The JSON key has a "show" prefix that the field name drops.
            this.ratingDialogEveryNLaunch = config.optInt("showRatingDialogEveryNLaunch", 5);
            this.ratingPriority = (float) config.optDouble("ratingPriority", 0);
            this.removeAdsPriority = (float) config.optDouble("removeAdsPriority", 0);
        }
    }

    public float getRatingPriority() {
        return ratingPriority;
    }

    public float getRemoveAdsPriority() {
        return removeAdsPriority;
    }

    public int getRequiredAppLaunchCount() {
        return requiredAppLaunchCount;
    }

    public int getRatingDialogEveryNLaunch() {
        return ratingDialogEveryNLaunch;
    }

}
