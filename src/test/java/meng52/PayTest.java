/*
 * Checks payment. The page or BelvaZoCore.pay posts an order to /go/cfg/order, whose pparam reply
 * becomes the store double's payInfo, and the store's pay result is relayed to the listener. A
 * paid order is checked at VivoOrder.SEARCH_URL after a delay and reported complete. An order the
 * check rejects stays in paidOrders until the next login tries it again. The @Before reply
 * builders read isSubscribe and checkCode when each request arrives, so tests set them before
 * calling.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.VivoOrder;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppHarness {

    /**
     * money 6 at rate 10 gives propAmount 60, and the order reply turns money 6 into orderAmount
     * 600 by appending 00.
     */
    private static final String PAY = "{\"order_id\":\"cp_1\",\"product_name\":\"60 gems\",\"dcn\":\"gem\","
            + "\"server_id\":\"3\",\"server_name\":\"S3\",\"ext\":\"x1\",\"role_id\":\"r9\",\"role_name\":\"hero\","
            + "\"role_level\":\"12\",\"money\":6,\"radio\":10}";
    private String isSubscribe = "0";
    private String checkCode = "200";

    @Before
    public void sdkServerCreatesOrdersAndChecksThem() {
        // The reply echoes sdkOrderId as cpOrderNumber with an sq_ prefix and the openid in pdata
        // as extuid, so each value can be traced into payInfo.
        sdkReplies.put("/go/cfg/order", f -> "{\"state\":1,\"pparam\":{\"appId\":\"105600001\",\"cpOrderNumber\":\"sq_"
                + f.get("sdkOrderId") + "\",\"orderAmount\":\"" + f.get("money") + "00\",\"productDesc\":\""
                + f.get("propName") + "\",\"productName\":\"" + f.get("propName") + "\",\"vivoSignature\":\"sig\","
                + "\"extuid\":\"" + json(f.get("pdata")).optString("openid") + "\",\"notifyUrl\":\"http://pay.vendor.example/n\","
                + "\"isSubscribe\":\"" + isSubscribe + "\",\"productId\":\"p_gem\"}}");
        // Code 200 confirms the order; any other value leaves it unconfirmed.
        sdkReplies.put("/verifyOrder", f -> "{\"code\":\"" + checkCode + "\"}");
    }

    private MainActivity gameAfterLogin() {
        MainActivity activity = game();
        // The static check URL is pointed at the SDK mock server's own address.
        VivoOrder.SEARCH_URL = sdk.url("/verifyOrder").toString();
        page(activity, "login", "");
        // loginResult becomes non-null once the store double has run the login.
        until(() -> VivoUnionSDK.loginResult != null);
        return activity;
    }

    private Result pay(MainActivity activity) {
        Result result = new Result();
        // 12, 6 and 10 are the role level, money and rate, matching the page's PAY payload.
        BelvaZoCore.getInstance().pay(activity, "cp_1", "60 gems", "gem", "3", "S3", "x1", "r9", "hero", 12, 6, 10, result);
        until(() -> result.bundle != null || result.code != null);
        return result;
    }

    @Test
    public void payFromThePageCreatesTheOrderAndTheStoreAnswersUnpaid() throws Exception {
        // With isSubscribe at 1, the page's pay ends at the store's payInfo and records no paid
        // order.
        isSubscribe = "1";
        MainActivity activity = gameAfterLogin();
        page(activity, "pay", PAY);
        until(() -> VivoUnionSDK.payInfo != null);

        Map<String, String> order = sdkRequest("/go/cfg/order");
        // Pairs of field name and expected value; each name also serves as its assertion's
        // message.
        String[] expected = {"sdkOrderId", "cp_1", "propName", "60 gems", "propId", "gem", "serverId", "3",
                "serverName", "S3", "ext", "x1", "roleId", "r9", "roleName", "hero", "roleLevel", "12",
                "money", "6", "rate", "10", "propAmount", "60", "gid", "1009087"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], order.get(expected[i]));
        }
        assertEquals("vivo_openid_1", new JSONObject(order.get("pdata")).getString("openid"));
        assertEquals("sq_cp_1", VivoUnionSDK.payInfo.cpOrderNo);
        assertEquals("600", VivoUnionSDK.payInfo.orderAmount);
        assertEquals("vivo_openid_1", VivoUnionSDK.payInfo.extUid);
        assertEquals("p_gem", VivoUnionSDK.payInfo.extParams.get("productId"));
        assertTrue(VivoUnionSDK.paidOrders.isEmpty());

        // Each of the store's result codes reaches the pay listener; an unknown one is 203.
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, -8, -9, -10, 7};
        // setPayResult fixes what the store answers for the pay calls that follow; -1 to -10 pass
        // through unchanged.
        for (int code : codes) {
            VivoUnionSDK.setPayResult(code);
            assertEquals(code == 7 ? 203 : code, (int) pay(activity).code);
        }
    }

    @Test
    public void aPaidOrderIsCheckedAndReportedComplete() {
        MainActivity activity = gameAfterLogin();
        // 0 is a paid result: the listener gets a bundle and the order enters paidOrders, and no
        // check has been sent yet.
        VivoUnionSDK.setPayResult(0);
        assertNotNull(pay(activity).bundle);
        OrderResultInfo paid = VivoUnionSDK.paidOrders.get(0);
        assertFalse(asked("/verifyOrder"));

        // Moving the clock 5000 ms runs the delayed check, which sends the sq_ order number and
        // the store's transaction number.
        idleFor(5000);
        Map<String, String> check = sdkRequest("/verifyOrder");
        assertEquals("sq_cp_1", check.get("cpOrderNumber"));
        assertEquals(paid.getTransNo(), check.get("orderNumber"));
        // A confirmed check completes the order and removes it from paidOrders.
        until(() -> VivoUnionSDK.completedOrders.contains(paid.getTransNo()));
        assertTrue(VivoUnionSDK.paidOrders.isEmpty());
    }

    @Test
    public void anOrderTheCheckDoesNotConfirmIsFoundMissedAtTheNextLogin() {
        // With 500 the check does not confirm, so the order stays paid and is not completed.
        checkCode = "500";
        MainActivity activity = gameAfterLogin();
        VivoUnionSDK.setPayResult(0);
        pay(activity);
        idleFor(5000);
        sdkRequest("/verifyOrder");
        idleFor(500);
        assertEquals(1, VivoUnionSDK.paidOrders.size());
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());

        checkCode = "200";
        // The next login checks the missed order again; now that it is confirmed, it moves to
        // completedOrders.
        page(activity, "login", "");
        until(() -> VivoUnionSDK.paidOrders.isEmpty());
        assertEquals(1, VivoUnionSDK.completedOrders.size());
    }

    @Test
    public void aBadPayRequestOrOrderFails() {
        MainActivity activity = gameAfterLogin();
        // Without dcn, the page's pay is dropped before any order request is made.
        page(activity, "pay", PAY.replace("\"dcn\":\"gem\",", ""));
        idleFor(500);
        assertFalse(asked("/go/cfg/order"));

        // state 0 is reported as 203 and a server 500 as 205, and neither one sets payInfo.
        sdkReplies.put("/go/cfg/order", f -> "{\"state\":0,\"msg\":\"closed\"}");
        assertEquals(203, (int) pay(activity).code);
        sdkReplies.remove("/go/cfg/order");
        assertEquals(205, (int) pay(activity).code);
        assertTrue(VivoUnionSDK.payInfo == null);
    }
}
