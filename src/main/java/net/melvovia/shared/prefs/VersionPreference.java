/*
 * A settings preference whose summary shows the installed app's version name, read from the
 * package manager at construction and again whenever refreshVersionSummary is called.
 */
package net.melvovia.shared.prefs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.core.util.ErrorLogger;
import common.app.support.R;

public class VersionPreference extends Preference {
  public VersionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    refreshVersionSummary();
  }

  public final void refreshVersionSummary() {
    try {
      Context context = getContext();
      String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      // The summary is the localized version label, a space, then the version name.
      setSummary(String.format("%s %s", context.getString(R.string.version), versionName));
    } catch (Exception e) {
      // A failed lookup is only logged, and any earlier summary stays as it was.
      ErrorLogger.log(e);
    }
  }
}
