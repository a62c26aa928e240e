/*
 * Covers two paths of MainActivity. With a store channel set, the app fetches its refer from
 * /api/getReferByChannel before loading the game, and it stops with a toast if that fails. The
 * WebViewClient intercepts static GETs, storing CDN responses in a game_cache directory or serving
 * files from the app's assets. The interceptor's requests are built as dynamic proxies, and
 * response bodies are read with Okio.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.belvazo.msdk.api.MultiSDKUtils;
import com.sy37sdk.utils.Util;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndCacheTest extends AppHarness {

    @Test
    public void aStoreChannelTakesItsReferBeforeTheGameStarts() {
        // A non-null channelInfo makes the start ask for the refer before anything else.
        VivoUnionSDK.channelInfo = "vivo_box";
        sdkReplies.put("/api/getReferByChannel", f -> "{\"data\":{\"REFER\":\"ref_" + f.get("adid") + "\"}}");
        MainActivity activity = game();
        Map<String, String> request = sdkRequest("/api/getReferByChannel");
        assertEquals("vivo_ad_119087", request.get("adid"));
        // The sign is an MD5 of the fields sorted by name and written as name=value with nothing
        // between them, followed by the key. The test takes time from the request because the app
        // picks that value.
        assertEquals(Util.Md5("adid=vivo_ad_119087gid=1009087pid=1time=" + request.get("time") + "SIGN_KEY_PLACEHOLDER"),
                request.get("sign"));
        // The refer the server answered is stored and read back through MultiSDKUtils.
        assertEquals("ref_vivo_ad_119087", MultiSDKUtils.getRefer(activity));
    }

    @Test
    public void aFailedReferRequestFailsTheStart() {
        // No reply is registered for the refer path, so the server answers 500.
        VivoUnionSDK.channelInfo = "vivo_box";
        MainActivity activity = start();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络请求失败，请重试", ShadowToast.getTextOfLatestToast());
        // Half a second later the CDN has still seen no request, not even for net_cfg.json, and no
        // WebView exists.
        idleFor(500);
        assertTrue(cdnRequests.isEmpty());
        assertNull(web(activity));
    }

    private static WebResourceRequest request(String method, String url) {
        // Only getMethod and getUrl get real answers; every other method returns an empty map, so
        // the interceptor under test is expected to call just these two.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, m, args) -> m.getName().equals("getMethod") ? method
                        : m.getName().equals("getUrl") ? Uri.parse(url) : Collections.emptyMap());
    }

    private static String body(WebResourceResponse response) throws Exception {
        return Okio.buffer(Okio.source(response.getData())).readUtf8();
    }

    @Test
    public void staticFilesAreCachedOrTakenFromTheLocalAssets() throws Exception {
        MainActivity activity = game();
        WebViewClient client = shadowOf(web(activity)).getWebViewClient();
        cdnFiles.put("/game/res/main.js", "var game = 1;");
        String url = "https://cdn.game.example/game/res/main.js?v=3";
        // The first GET is fetched from the CDN and answered with a JavaScript MIME type taken
        // from the .js suffix.
        WebResourceResponse fetched = client.shouldInterceptRequest(web(activity), request("GET", url));
        assertEquals("application/javascript", fetched.getMimeType());
        assertEquals("var game = 1;", body(fetched));
        // The url-only overload is served from the cache: the CDN still counts one fetch, and
        // game_cache holds one file.
        assertEquals("var game = 1;", body(client.shouldInterceptRequest(web(activity), url)));
        assertEquals(1, Collections.frequency(cdnRequests, "/game/res/main.js"));
        assertEquals(1, new File(activity.getFilesDir(), "game_cache").list().length);

        // lib.js under /v2/js is served from the app's assets and is never asked of the CDN.
        WebResourceResponse local = client.shouldInterceptRequest(web(activity), request("GET", "https://cdn.game.example/v2/js/lib.js"));
        assertEquals("var localAsset = true;\n", body(local));
        assertTrue(cdnRequests.stream().noneMatch(p -> p.endsWith("lib.js")));

        // A null answer leaves the load to the WebView, as happens for a POST, for the game page
        // and for a file the CDN answers with 404.
        assertNull(client.shouldInterceptRequest(web(activity), request("POST", url)));
        assertNull(client.shouldInterceptRequest(web(activity), request("GET", GAME_URL)));
        assertNull(client.shouldInterceptRequest(web(activity), request("GET", "https://cdn.game.example/missing.png")));
    }
}
