/*
 * Drives Tools methods and other MainActivity hooks the way the page and the store would.
 * savePlayerInfo reports role data to the store double and to BusinessParameters. Outside links
 * are handed to other apps through intents, and the back key opens the store's exit dialog.
 * performFeature reaches the store's secretary and forum. ROLE is a template whose type field
 * changes between calls, and logged() searches the sqsdk log tag for reported values.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.BusinessParameters;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.sdk.Vivo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest extends AppHarness {

    /**
     * %s is the report type; time 77 is the value an upgrade reports as its level time.
     */
    private static final String ROLE = "{\"type\":\"%s\",\"server_id\":\"3\",\"server_name\":\"S3\",\"server_time\":\"1\","
            + "\"role_id\":\"r9\",\"role_name\":\"hero\",\"role_level\":\"12\",\"balance\":\"0\",\"role_time\":\"5\",\"time\":\"77\"}";

    private static boolean logged(String part) {
        return ShadowLog.getLogsForTag("sqsdk").stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void savePlayerInfoReportsTheRoleAndOnlyUpgradesCarryTheLevelTime() {
        MainActivity activity = game();
        // Type 1000 is expected to send the role to the store but leave the level time at -1.
        page(activity, "savePlayerInfo", String.format(ROLE, "1000"));
        assertEquals("r9", VivoUnionSDK.roleInfo.roleId);
        assertEquals("12", VivoUnionSDK.roleInfo.roleLevel);
        assertEquals("S3", VivoUnionSDK.roleInfo.serviceAreaName);
        assertTrue(logged("roleLevelMTime=-1"));
        BusinessParameters parameters = new BusinessParameters(activity);
        // The list follows the order of the getters below; the empty user id shows that no login
        // happened in this test.
        assertEquals(Arrays.asList("3", "S3", "r9", "hero", "1009087", "1", "sy_vivo_001", "", "fs", "1.0", "1"),
                Arrays.asList(parameters.getServerId(), parameters.getServerName(), parameters.getRoleId(),
                        parameters.getRoleName(), parameters.getGid(), parameters.getPid(), parameters.getReferer(),
                        parameters.getUserId(), parameters.getGameName(), parameters.getVersionName(),
                        parameters.getVersionCode()));

        // Type 2 carries the level time, so the template's 77 shows up in the log.
        page(activity, "savePlayerInfo", String.format(ROLE, "2"));
        assertTrue(logged("roleLevelMTime=77"));
        // Clearing roleInfo shows that the next two calls, type 9 and a type 1 without balance, do
        // not report the role.
        VivoUnionSDK.roleInfo = null;
        page(activity, "savePlayerInfo", String.format(ROLE, "9"));
        page(activity, "savePlayerInfo", String.format(ROLE, "1").replace("\"balance\":\"0\",", ""));
        assertNull(VivoUnionSDK.roleInfo);
    }

    @Test
    public void linksOutsideTheGameOpenInOtherApps() {
        MainActivity activity = game();
        // other_fun starts an activity with the given URI as its data.
        page(activity, "other_fun", "market://details?id=com.djcy.game.fs");
        assertEquals("market://details?id=com.djcy.game.fs", shadowOf(activity).getNextStartedActivity().getDataString());

        // A download from the WebView is handed off as an ACTION_VIEW intent for its URL.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart("https://cdn.game.example/a.apk", "", "", "", 1);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://cdn.game.example/a.apk", download.getDataString());

        // A scheme other than the game's is handed to another app and reported as handled; the
        // game URL returns false so the WebView loads it.
        assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), "weixin://pay"));
        assertEquals("weixin://pay", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), GAME_URL));
    }

    @Test
    public void theBackKeyAsksTheStoreWhetherToLeave() {
        MainActivity activity = game();
        // Back shows the exit dialog, and its negative button closes it without finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSecretaryAndTheForumAreTheStores() {
        // Sets the unread count that the double reports to the secretary handler.
        VivoUnionSDK.secretaryMessages = 3;
        MainActivity activity = game();
        Result result = new Result();
        BelvaZoCore.getInstance().performFeature(activity, "registerVivoSecretaryHandler", null, result);
        // The handler answers twice: first a type 0 bundle with isShow, then a type 1 bundle with
        // the count of 3.
        assertEquals(0, result.bundles.get(0).getInt("type"));
        assertTrue(result.bundles.get(0).getBoolean("isShow"));
        assertEquals(1, result.bundles.get(1).getInt("type"));
        assertEquals(3, result.bundles.get(1).getInt("count"));

        // The feature call, whose listener is null, and performFeatureBBS each record one jump, in
        // call order.
        BelvaZoCore.getInstance().performFeature(activity, "clickVivoSecretaryHandler", null, null);
        new Vivo(activity, new InitBean(""), null).performFeatureBBS();
        assertEquals(Arrays.asList(VivoConstants.JumpType.SECRETARY, VivoConstants.JumpType.FORUM), VivoUnionSDK.jumps);

        Result unknown = new Result();
        // A feature name the SDK does not know fails with 203.
        BelvaZoCore.getInstance().performFeature(activity, "noSuchFeature", null, unknown);
        assertEquals(203, (int) unknown.code);
    }
}
