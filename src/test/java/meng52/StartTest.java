/*
 * Follows the start-up of MainActivity. The store SDK double gets its app id and privacy consent,
 * and the splash stays up while net_cfg.json is fetched from the CDN. The WebView then loads
 * either the configured game URL or, when localHtml has an entry for the game, the bundled
 * game.html with scripts added. The tests also cover the network dialog's retry loop and the
 * BindingJs bridge, whose createClass selects the class that answers page calls and whose answers
 * return through fromAndroidCall.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void startsAndLoadsTheGameUrlFromNetCfg() {
        MainActivity activity = start();
        // The splash is already showing when start() returns, before net_cfg.json has been
        // answered.
        assertTrue(MainActivity.mSplash.isShowing());
        assertEquals("105600001", VivoUnionSDK.appId);
        assertTrue(VivoUnionSDK.privacyAgreed);
        until(() -> web(activity) != null);
        ShadowWebView web = shadowOf(web(activity));
        assertEquals(GAME_URL, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("BindingJs"));
        assertNotNull(web.getWebChromeClient());
        // net_cfg.json is the CDN's first request.
        assertEquals("/static/net_cfg.json", cdnRequests.get(0));

        // The page start schedules the splash's dismissal; a second of looper time lets it run.
        web.getWebViewClient().onPageStarted(web(activity), GAME_URL, null);
        idleFor(1000);
        assertFalse(MainActivity.mSplash.isShowing());
    }

    @Test
    public void localHtmlLoadsTheBundledPageAndAddsItsScripts() {
        // localHtml holds a shared js list and an entry for each package, with its own js and a
        // cfg query string appended to the bundled page's URL.
        netCfg = "{\"com.djcy.game.fs\":\"" + GAME_URL + "\",\"localHtml\":{\"js\":[\"https://cdn.game.example/base.js\"],"
                + "\"com.djcy.game.fs\":{\"js\":[\"https://cdn.game.example/game.js\"],\"cfg\":\"?server=3\"}}}";
        MainActivity activity = game();
        ShadowWebView web = shadowOf(web(activity));
        assertEquals("file:///android_asset/game.html?server=3", web.getLastLoadedUrl());

        // When the page finishes, the app loads a javascript: URL that sets a script src for each
        // listed URL, both the shared ones and the game's.
        web.getWebViewClient().onPageFinished(web(activity), web.getLastLoadedUrl());
        String script = web.getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains(".src=\"https://cdn.game.example/base.js\""));
        assertTrue(script.contains(".src=\"https://cdn.game.example/game.js\""));
    }

    @Test
    public void aFailedFetchOrAnErrorPageShowsTheNetworkDialogWhoseButtonFetchesAgain() {
        // CONNECTs refused with 503 make the net_cfg.json fetch fail and bring up the network
        // dialog.
        cdnDown = true;
        MainActivity activity = start();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常，请检查网络重试", shadowOf(dialog).getMessage().toString());
        assertNull(web(activity));

        cdnDown = false;
        // An HTML error body instead of JSON fails too, so the retry ends in a new dialog.
        netCfg = "<html>502 Bad Gateway</html>";
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertNull(web(activity));

        // A localHtml without the game's entry loads the game's URL.
        netCfg = "{\"com.djcy.game.fs\":\"" + GAME_URL + "\",\"localHtml\":{\"js\":[]}}";
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> web(activity) != null);
        assertEquals(GAME_URL, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void theBridgeRunsToolsMethodsAndAnswersThePage() throws Exception {
        MainActivity activity = game();
        WebView web = web(activity);
        page(activity, "getAgeNoticeURL", "");
        JSONObject message = toPage(activity);
        assertEquals("getAgeNoticeURL", message.getString("method"));
        assertEquals("http://user.sdk.example/age_12.png", message.getJSONObject("prama").getString("url"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:fromAndroidCall(\"%7B"));

        page(activity, "noSuchMethod", "{}");
        // createClass with a class other than Tools leaves funClass at Tools. noSuchMethod sent no
        // answer, so the last message is still getAgeNoticeURL.
        new BindingJs(activity).callWithBack("createClass", "meng52.MainActivity");
        assertEquals(Tools.class, BindingJs.funClass);
        assertEquals("getAgeNoticeURL", toPage(activity).getString("method"));

        // Stopping and resuming the activity tell the page to stop and then play its music.
        activity.onStop();
        assertEquals("music_stop", toPage(activity).getString("method"));
        activity.onResume();
        assertEquals("music_play", toPage(activity).getString("method"));
    }
}
