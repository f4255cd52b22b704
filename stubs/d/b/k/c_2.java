// Stand-in for AndroidX AppCompatActivity (library not served here; short name c_2): a plain Activity.
package d.b.k;

import android.app.Activity;

public class c_2 extends Activity {
}
