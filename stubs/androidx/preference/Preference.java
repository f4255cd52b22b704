// Stand-in for AndroidX Preference's Preference (library not served here): holds its context and summary.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference {
    private final Context context;
    private CharSequence summary;

    public Preference(Context context, AttributeSet attrs) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }
}
