/*
 * Forwards analytics events and purchases as HTTP GET requests to a postback URL, taken from the
 * first postback parameter of the install referrer. Exceptions are ignored. The constructor asks
 * the referrer tracker for parameters and stores the URL. send adds event and value query
 * parameters and enqueues the request on an OkHttp client, logging network failures and closing
 * responses. Until a URL has been stored, or if the referrer has no postback parameter, send does
 * nothing.
 */
package core.sdk.analytics;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import app.update.ReferrerTracker;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Sends events and purchases as GET requests to the "postback" URL of the install referrer, when
 * it has one. Exceptions are not sent.
 */
public class PostbackTracker extends AnalyticsTracker {
    /**
     * One client serves every request of this tracker, so the calls share its connection pool and
     * dispatcher.
     */
    public final OkHttpClient client = new OkHttpClient();
    /**
     * Stays null until the referrer callback finds a postback parameter. HttpUrl.parse also
     * returns null for a string that is not an http or https URL.
     */
    public HttpUrl postbackUrl;

    public PostbackTracker(Context context) {
        ReferrerTracker.resolveReferrer(context, (c, referrer, parameters) -> {
            // Only the first value is used; a referrer with postback=a&postback=b yields a.
            List<String> urls = parameters.get("postback");
            if (urls != null && !urls.isEmpty()) {
                postbackUrl = HttpUrl.parse(urls.get(0));
            }
        });
    }

    @Override
    public void logEvent(Context context, String event, String itemId) {
        send(event, itemId);
    }

    @Override
    public void logException(Context context, Throwable e) {
    }

    @Override
    public void logPurchase(Context context, float value, String currency, String contentType, String contentId) {
        // Only the value reaches the postback, in its string form, so a float of 1.99 becomes
        // value=1.99. The currency and content fields are dropped.
        send("purchase", String.valueOf(value));
    }

    public final void send(String event, String value) {
        if (postbackUrl == null) {
            return;
        }
        HttpUrl url = postbackUrl.newBuilder()
                .addQueryParameter("event", event)
                .addQueryParameter("value", value)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                logError(e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // Closing the response releases its connection; the body is never read.
                response.close();
            }
        });
    }
}
