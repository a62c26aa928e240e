/*
 * Drives the SDK's web dialog under Robolectric through the game's page calls. Each test starts
 * the game, sends a call such as openURL or showFeature with a JSON argument, and lets the clock
 * run. It then uses shadows to check the dialog's WebView: the URL it loaded, its JavaScript
 * object fee, how it handles the back key and whether it closes. Every helper reads
 * ShadowDialog.getLatestDialog(), so each check must come after the call that opened the dialog it
 * is meant for.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.VivoActivityWebDialog;
import com.djcy.game.fs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest extends AppHarness {

    private static final String ACTIVITY_URL = "http://activity.vendor.example/huodong/activity/7";
    private static final String OPEN = "{\"url\":\"" + ACTIVITY_URL + "\"}";

    /**
     * Finds the WebView by id in the most recently shown dialog; if no dialog has shown yet,
     * getLatestDialog gives null and this throws.
     */
    private static WebView dialogWeb() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.sy37_m_web_container_wv);
    }

    /**
     * Calling methods on this object stands in for the page's script calling window.fee, so the
     * tests can act as the page without running any JavaScript.
     */
    private static VivoActivityWebDialog.JsObj fee() {
        return (VivoActivityWebDialog.JsObj) shadowOf(dialogWeb()).getJavascriptInterface("fee");
    }

    /** The URL the latest web dialog loads, 200 ms after it shows. */
    private static String shown() {
        // Advances the clock so that a load posted after the dialog shows has run before the URL
        // is read.
        idleFor(200);
        return shadowOf(dialogWeb()).getLastLoadedUrl();
    }

    @Test
    public void openUrlShowsThePageAndActivityPagesGetTheAccount() {
        MainActivity activity = game();
        page(activity, "openURL", OPEN);
        String url = shown();
        // pid=1 and gid=1009087 are fixed, while uid and token stay empty here. vivo_privilege is
        // 0 because the activity was not started from com.vivo.game.
        assertTrue(url, url.startsWith(ACTIVITY_URL + "?pid=1&uid=&gid=1009087&token=&dsid="));
        assertTrue(url, url.endsWith("&vivo_privilege=0"));

        // No new openURL is sent here: the new intent alone makes the latest dialog load a URL
        // whose vivo_privilege is 1.
        controller.newIntent(new Intent().putExtra("fromPackage", "com.vivo.game"));
        assertTrue(shown().endsWith("&vivo_privilege=1"));

        // A URL on another host is loaded as given, with no account query appended.
        page(activity, "openURL", "{\"url\":\"https://cdn.game.example/notice.html\"}");
        assertEquals("https://cdn.game.example/notice.html", shown());
        // Keeps this dialog before enClose, so the check applies to it and not to a later one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        fee().enClose();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineOrEmptyTheDialogShowsTheErrorPageOrCloses() {
        MainActivity activity = game();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the dialog loads ERROR_URL instead of the
        // page.
        shadowOf(cm).setActiveNetworkInfo(null);
        page(activity, "openURL", OPEN);
        assertEquals(VivoActivityWebDialog.ERROR_URL, shown());

        page(activity, "openURL", OPEN);
        ((VivoActivityWebDialog) ShadowDialog.getLatestDialog()).setUrl("");
        assertNull(shown());
        assertEquals("主人，网址是空的，即将为您关闭...", ShadowToast.getTextOfLatestToast());
        // The close is delayed, so the check waits 1000 ms.
        idleFor(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theGameCenterLinkOpensWhenAnAppTakesItAndBackWalksTheHistory() {
        MainActivity activity = game();
        page(activity, "openURL", OPEN);
        shown();
        // With no app registered for the link, nothing is started, yet the dialog still closes.
        fee().enJumpVivoGameCenter();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The expected deep link carries the game's package in both pkgName and t_from.
        String link = "vivogame://game.vivo.com/openjump?j_type=1&pkgName=com.djcy.game.fs&t_from=Privilege_com.djcy.game.fs";
        ResolveInfo gameCenter = new ResolveInfo();
        gameCenter.activityInfo = new ActivityInfo();
        gameCenter.activityInfo.packageName = "com.vivo.game";
        // Registers com.vivo.game as the handler for exactly this intent, so the jump now resolves
        // and starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), gameCenter);
        page(activity, "openURL", OPEN);
        shown();
        fee().enJumpVivoGameCenter();
        idle();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());

        page(activity, "openURL", OPEN);
        shown();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the page has history, the back key goes back one step instead of closing; one
        // press gives one goBack.
        shadowOf(dialogWeb()).setCanGoBack(true);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(dialogWeb()).getGoBackInvocations());
        shadowOf(dialogWeb()).setCanGoBack(false);
        // Sends both halves of the key press, so the check holds whichever of them the dialog acts
        // on.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAgreementAndAgeNoticePagesShowInTheSdksDialog() throws Exception {
        MainActivity activity = game();
        page(activity, "showFeature", "{\"type\":\"agreement\"}");
        assertEquals("http://user.sdk.example/agreement.html", shown());
        // privacy loads the same agreement page as agreement.
        page(activity, "showFeature", "{\"type\":\"privacy\"}");
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("http://user.sdk.example/agreement.html", shown());
        page(activity, "showFeature", "{\"type\":\"other\"}");
        // An unknown type opens no dialog, so the latest one is still the privacy dialog.
        assertSame(privacy, ShadowDialog.getLatestDialog());

        page(activity, "clickAgeNotice", "");
        assertEquals("http://user.sdk.example/age_notice.html", shown());

        // Without age_appropriate_icon in the app config, the answer's url under prama is empty.
        BelvaZoCore.getInstance().getAppConfig().remove("age_appropriate_icon");
        page(activity, "getAgeNoticeURL", "");
        assertEquals("", toPage(activity).getJSONObject("prama").getString("url"));
    }
}
