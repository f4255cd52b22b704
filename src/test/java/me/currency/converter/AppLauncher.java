/*
 * Runs as a command rather than a check. It starts MainActivity under Robolectric, pointed at the
 * rates.url system property when that is given. It waits for the rates date to fill in, then
 * prints the visible view tree to standard output.
 */
package me.currency.converter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.currency.CurrencyRepository;

import me.ezycurrency.converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints its main screen (the README's start command):
 * mvn -q test -Dtest=AppLauncher [-Drates.url=http://127.0.0.1:8000/eurofxref-hist-90d.xml]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String ratesUrl = System.getProperty("rates.url");
        // Without the property, the repository keeps the URL it already has.
        if (ratesUrl != null) {
            CurrencyRepository.getInstance().ratesUrl = ratesUrl;
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView date = activity.findViewById(R.id.rates_date);
        // The rates arrive from OkHttp's threads through the main Looper.
        for (int i = 0; i < 400 && date.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with its children. A TextView
     * with text prints its class and text; any other non-group view, including an empty TextView,
     * prints only its class name. Groups print nothing themselves and indent their children by two
     * more spaces.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
