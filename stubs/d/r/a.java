// Stand-in for AndroidX MultiDexApplication (library not served here; short name a): a plain Application.
package d.r;

import android.app.Application;

public class a extends Application {
}
