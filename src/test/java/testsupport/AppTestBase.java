package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.update.ReferrerTracker;

import com.android.billingclient.api.BillingClient;
import com.facebook.ads.AdSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.melvovia.sdk.MelvoviaSDK;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test under Robolectric with the app from the manifest, a local HTTP server on 127.0.0.1
 * and the shared static state reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Serves the bundled ECB file (or a 404 when ecbFile is null) and records every request. */
    public String startServer(String ecbFile) throws Exception {
        byte[] body = ecbFile == null ? null : readResource(ecbFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static byte[] readResource(String name) throws Exception {
        try (InputStream in = AppTestBase.class.getResourceAsStream("/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Lets the main Looper run until the condition holds (OkHttp answers from its own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetSharedState() {
        if (server != null) {
            server.stop(0);
        }
        MelvoviaSDK.instance = null;
        BillingClient.reset();
        AdSettings.reset();
        ReferrerTracker.instantAppActive = false;
        ReferrerTracker.pendingCallbacks.clear();
    }
}
