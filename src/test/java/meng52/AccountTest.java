/*
 * Tests the account flows of MainActivity through the page bridge and BelvaZoCore against the
 * mocked SDK server. A login sends the store's account to /go/cfg/verify_token and hands the
 * server's uid and token to the page, MultiSDKUtils and SqTrackUtil. A refused or failed
 * verification reloads the WebView and reports 204 or 205. Logouts, from the page or from the
 * store, reload the page. A login the store cancels reports 203 without reaching the server.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import com.belvazo.data.track.SqTrackUtil;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.sdk.Vivo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    /** Logs in from the page and waits for the page's answer. */
    private JSONObject login(MainActivity activity) throws Exception {
        // The page call only starts the login, and the answer arrives from a network thread. So
        // this polls until any script has been evaluated on the WebView and reads that script as
        // the reply. If something had been evaluated earlier, the wait would end at once on the
        // older script.
        page(activity, "login", "");
        until(() -> shadowOf(web(activity)).getLastEvaluatedJavascript() != null);
        return toPage(activity);
    }

    @Test
    public void loginVerifiesTheStoreTokenAndAnswersThePage() throws Exception {
        // With no reply registered, the harness dispatcher answers tracking posts with HTTP 500.
        sdkReplies.remove("/go/cfg/track");
        MainActivity activity = game();
        // The test expects an intent naming the game center package to set Vivo.isFromGameCenter,
        // which is checked at the end.
        activity.setIntent(new Intent().putExtra("fromPackage", "com.vivo.game"));
        JSONObject message = login(activity);

        // The default verify_token reply builds uid as u_ plus the posted puid and token as sq_
        // plus the posted token. So uid becomes u_vivo_openid_1, and the page must see sq_
        // followed by whatever token the app sent.
        Map<String, String> verify = sdkRequest("/go/cfg/verify_token");
        assertEquals("1009087", verify.get("gid"));
        assertEquals("1", verify.get("pid"));
        assertEquals("sy_vivo_001", verify.get("refer"));
        JSONObject data = new JSONObject(verify.get("data"));
        assertEquals("vivo_openid_1", data.getString("puid"));
        assertEquals("vivo_player", data.getString("puname"));

        assertEquals("login", message.getString("method"));
        JSONObject login = message.getJSONObject("prama");
        assertEquals("1009087", login.getString("gid"));
        assertEquals("1", login.getString("pid"));
        assertEquals("sq_" + verify.get("token"), login.getString("token"));
        assertEquals("u_vivo_openid_1", MultiSDKUtils.getUserid(activity));
        assertEquals("sq_" + verify.get("token"), MultiSDKUtils.getToken(activity));
        assertEquals("u_vivo_openid_1", SqTrackUtil.getUserid(activity));
        assertEquals("vivo_player", SqTrackUtil.getUsername(activity));
        assertEquals("0", VivoUnionSDK.loginResult);
        assertTrue(Vivo.isFromGameCenter);
        // Tracking posts its events; the server failing them changes nothing.
        tracked("p_ver_token_succ");
    }

    @Test
    public void aRefusedOrFailedVerificationFailsTheLogin() throws Exception {
        // A state of 0 is a refusal: the page gets no answer script, and the WebView is reloaded
        // instead.
        sdkReplies.put("/go/cfg/verify_token", f -> "{\"state\":0,\"msg\":\"token expired\"}");
        MainActivity activity = game();
        page(activity, "login", "");
        // A refused login answers the page with nothing, so the wait is on the reload count rather
        // than on an evaluated script.
        until(() -> shadowOf(web(activity)).getReloadInvocations() == 1);
        assertNull(shadowOf(web(activity)).getLastEvaluatedJavascript());

        // A direct BelvaZoCore login gets the same refusal and reports it to the listener as 204.
        Result result = new Result();
        BelvaZoCore.getInstance().login(activity, result);
        until(() -> result.code != null);
        assertEquals(204, (int) result.code);

        // Once the reply is removed the server answers 500, which is reported as 205 and reloads
        // the WebView a second time.
        sdkReplies.remove("/go/cfg/verify_token");
        Result failed = new Result();
        BelvaZoCore.getInstance().login(activity, failed);
        until(() -> failed.code != null);
        assertEquals(205, (int) failed.code);
        assertEquals(2, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void afterALogoutTheNextLoginChangesAccount() throws Exception {
        MainActivity activity = game();
        page(activity, "logout", "");
        // The reload is counted right after the single idle that page() runs.
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());

        // The following page login still answers with method login, and it writes the
        // changeAccount line under the sqsdk tag.
        assertEquals("login", login(activity).getString("method"));
        assertTrue(ShadowLog.getLogsForTag("sqsdk").stream().anyMatch(l -> l.msg.equals("切换账号changeAccount------------")));
    }

    @Test
    public void theStoresOwnLogoutReloadsTheGame() throws Exception {
        MainActivity activity = game();
        login(activity);
        // The store double's own logout, whose callback runs on idle and reloads the WebView once.
        VivoUnionSDK.logoutAccount();
        idle();
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
    }

    @Test
    public void aLoginTheStoreCancelsFails() {
        // A null account makes the store double cancel the login. BelvaZoCore reports this without
        // waiting, as 203, and sends no verify_token request.
        VivoUnionSDK.account = null;
        MainActivity activity = game();
        Result result = new Result();
        BelvaZoCore.getInstance().login(activity, result);
        assertEquals(203, (int) result.code);
        tracked("p_login_cancel");
        assertFalse(asked("/go/cfg/verify_token"));
    }
}
