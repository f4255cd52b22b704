// Stand-in for AndroidX AppCompatActivity (the library does not resolve here with its dependencies, and needs its resources and an AppCompat theme): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
