/*
 * Base class for the Robolectric tests. Before each test it starts two MockWebServers, one playing
 * the game CDN over HTTPS and one playing the SDK servers over plain HTTP. It points the JVM's
 * https and http proxy properties at them and resets the static state of the store SDK double.
 * Tests steer the servers through netCfg, cdnDown, cdnFiles and sdkReplies, and they read back
 * cdnRequests and sdkRequests. Helpers start MainActivity, find its WebView, call the page bridge,
 * parse what the app sent to the page and poll the main looper until answers from other threads
 * arrive.
 */
package meng52;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvazo.msdk.api.SQResultListener;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, with the game's CDN (https) and the SDK's servers (http) played
 * by MockWebServers on 127.0.0.1 that the JVM's proxy settings lead to; the code's URLs stay.
 */
public abstract class AppHarness {

    /**
     * The default netCfg maps the game package to this URL, and its host matches the test
     * certificate's subject alternative name.
     */
    static final String GAME_URL = "https://cdn.game.example/game/index.html";
    /**
     * Static so the certificate and the trust store properties are made once per JVM and reused by
     * every later test.
     */
    private static HandshakeCertificates cdnCertificates;

    ActivityController<MainActivity> controller;
    final MockWebServer cdn = new MockWebServer();
    final MockWebServer sdk = new MockWebServer();
    /**
     * Body served for /static/net_cfg.json; tests replace it to change the game URL or to serve a
     * page that is not JSON.
     */
    String netCfg = "{\"com.djcy.game.fs\":\"" + GAME_URL + "\"}";
    /**
     * When true, the CDN refuses proxy CONNECTs with 503, so no HTTPS fetch gets through.
     */
    boolean cdnDown;
    /** Files the CDN serves, by path, besides net_cfg.json; the requests it got, by path. */
    final Map<String, String> cdnFiles = new ConcurrentHashMap<>();
    final List<String> cdnRequests = new CopyOnWriteArrayList<>();
    /** The SDK servers' replies by path, built from the request's fields; the requests they got. */
    final Map<String, Function<Map<String, String>, String>> sdkReplies = new ConcurrentHashMap<>();
    final List<Map<String, String>> sdkRequests = new CopyOnWriteArrayList<>();

    @Before
    public void startServers() throws Exception {
        // The test certificate is written to a temporary PKCS12 file and set as the JVM's default
        // trust store. The app's ordinary HTTPS client then accepts the mock CDN as
        // cdn.game.example.
        if (cdnCertificates == null) {
            HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("cdn.game.example").build();
            cdnCertificates = new HandshakeCertificates.Builder().heldCertificate(cert).build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("cdn", cert.certificate());
            File file = File.createTempFile("trust", ".p12");
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "secret".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        // The true argument makes the server act as a tunnelling proxy: clients send CONNECT in
        // plain text first, and TLS starts only after that reply.
        cdn.useHttps(cdnCertificates.sslSocketFactory(), true);
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // peek gives the socket policy for the connection's next response. Outside cdnDown
                // it is UPGRADE_TO_SSL_AT_END, so the socket switches to TLS after answering the
                // CONNECT. With cdnDown it falls back to the default.
                return cdnDown ? super.peek() : new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The CONNECT itself is never added to cdnRequests, so tests see only real file
                // paths there.
                if ("CONNECT".equals(request.getMethod())) {
                    return cdnDown ? new MockResponse().setResponseCode(503)
                            : new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                // encodedPath drops the query, so a fetch of /game/res/main.js?v=3 is recorded and
                // looked up as /game/res/main.js.
                String path = request.getRequestUrl().encodedPath();
                cdnRequests.add(path);
                // net_cfg.json always comes from netCfg; any other path missing from cdnFiles gets
                // 404.
                String body = path.equals("/static/net_cfg.json") ? netCfg : cdnFiles.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        sdk.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getRequestLine().split(" ")[1];
                HttpUrl url = HttpUrl.get(target.startsWith("/") ? "http://127.0.0.1" + target : target);
                Map<String, String> fields = new HashMap<>();
                String form = request.getBody().readUtf8();
                // Fields come from the form body when there is one, otherwise from the query
                // string, and both are parsed as query syntax. A body a=1&b=2 yields a=1 and b=2;
                // for a repeated name, queryParameter keeps only the first value.
                HttpUrl all = url.newBuilder().encodedQuery(form.isEmpty() ? url.encodedQuery() : form).build();
                for (String name : all.queryParameterNames()) {
                    fields.put(name, all.queryParameter(name));
                }
                // The path is stored under the key path, so a request field with that name would
                // be overwritten.
                fields.put("path", url.encodedPath());
                sdkRequests.add(fields);
                Function<Map<String, String>, String> reply = sdkReplies.get(url.encodedPath());
                String body = reply == null ? null : reply.apply(fields);
                // A missing reply function, or one that returns null, makes the server answer 500;
                // tests remove a path's reply to simulate a server failure.
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        cdn.start();
        sdk.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + cdn.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + sdk.getPort());
        // These are defaults that each test starts with; tests override or remove them before the
        // app makes its calls.
        sdkReplies.put("/go/cfg/track", f -> "{}");
        // Echoes the request: the data field's puid becomes uid u_<puid>, puname becomes uname,
        // and the posted token comes back prefixed with sq_.
        sdkReplies.put("/go/cfg/verify_token", f -> {
            JSONObject data = json(f.get("data"));
            return "{\"state\":1,\"data\":{\"uid\":\"u_" + data.optString("puid") + "\",\"uname\":\""
                    + data.optString("puname") + "\",\"token\":\"sq_" + f.get("token") + "\"}}";
        });
        // The store double keeps its state in static fields that outlive an activity, so every one
        // of them is reset here to keep tests apart.
        VivoUnionSDK.account = new String[]{"vivo_player", "vivo_openid_1"};
        VivoUnionSDK.setPayResult(-1);
        VivoUnionSDK.channelInfo = null;
        VivoUnionSDK.paidOrders.clear();
        VivoUnionSDK.completedOrders.clear();
        VivoUnionSDK.jumps.clear();
        VivoUnionSDK.payInfo = null;
        VivoUnionSDK.loginResult = null;
    }

    @After
    public void stopServers() throws Exception {
        cdn.shutdown();
        sdk.shutdown();
    }

    /** A listener that keeps what it hears. */
    static class Result implements SQResultListener {
        final List<Bundle> bundles = new ArrayList<>();
        Bundle bundle;
        Integer code;

        @Override
        public void onSuccess(Bundle bundle) {
            bundles.add(bundle);
            this.bundle = bundle;
        }

        @Override
        public void onFailture(int code, String msg) {
            this.code = code;
        }
    }

    MainActivity start() {
        // setup() runs create, start and resume. The one idle then runs what those posted to the
        // main looper, though network work may still be running.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app and waits for the game page to load. */
    MainActivity game() {
        MainActivity activity = start();
        // The WebView only joins the content view after net_cfg.json is answered, so this polls
        // until it appears.
        until(() -> web(activity) != null);
        return activity;
    }

    static WebView web(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns null until the content view's first child is a WebView.
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView
                ? (WebView) content.getChildAt(0) : null;
    }

    /** The page calls a Tools method through the bridge, as its script does. */
    static void page(Activity activity, String method, String param) {
        // createClass selects meng52.Tools as the class whose methods later bridge calls run. Then
        // the named method is called with its string parameter, and one idle runs what it posted.
        BindingJs bindingJs = (BindingJs) shadowOf(web(activity)).getJavascriptInterface("BindingJs");
        bindingJs.callWithBack("createClass", "meng52.Tools");
        bindingJs.callWithBack(method, param);
        idle();
    }

    /** The last message the app sent to the page: {"method":…,"prama":…}. */
    static JSONObject toPage(Activity activity) throws Exception {
        String js = shadowOf(web(activity)).getLastEvaluatedJavascript();
        // The app evaluates javascript:fromAndroidCall("...") with URL-encoded JSON. The text
        // between the first (" and the last ") is decoded, so %7B turns back into {.
        String arg = js.substring(js.indexOf("(\"") + 2, js.lastIndexOf("\")"));
        return new JSONObject(URLDecoder.decode(arg, "utf-8"));
    }

    /** The last request the SDK servers got at the path, waiting for it. */
    Map<String, String> sdkRequest(String path) {
        until(() -> asked(path));
        // reduce keeps the last match, so when a path was hit several times the newest request is
        // returned.
        return sdkRequests.stream().filter(r -> r.get("path").equals(path)).reduce((a, b) -> b).get();
    }

    boolean asked(String path) {
        return sdkRequests.stream().anyMatch(r -> r.get("path").equals(path));
    }

    /** Waits for the SDK server to be told the tracking event. */
    void tracked(String event) {
        until(() -> sdkRequests.stream().anyMatch(r -> event.equals(r.get("event"))));
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void idle() {
        // Runs every task due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward, so tasks posted with a delay, such as 5000 ms, run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as the answers of other threads arrive. */
    static void until(BooleanSupplier condition) {
        // Fails with "timed out" after ten seconds. Between checks it sleeps 10 ms and idles the
        // main looper, so callbacks posted by network threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
