/*
 * Drives BaseKot.platformSDK against the stubbed Xiaomi SDK and the local pay server. Login must
 * store an openid and token in the "login" preferences and add a stats query ending with that
 * openid. Recharge gets a cp order from the pay server, logs it and hands it to miUniPay. The pay
 * result, or a failure to get an order, decides the toast.
 */
package com.zalrilin.qile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zalrilin.qile.Device;
import com.zalrilin.qile.activity.BaseKot;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class PlatformSDKTest extends Device {

    /**
     * The fields reappear in the pay log: serverId 7 gives cpUserInfo "7-xiaomi" and serverName=7,
     * storePrice gives amount=6, own_gem gives balance=100, roleVip gives vip=2, roleLevel gives
     * lv=30 and army_group_name gives partyName.
     */
    private static final String RECHARGE = "{\"serverId\":\"7\",\"storePrice\":\"6\",\"own_gem\":\"100\",\"roleVip\":\"2\","
            + "\"roleLevel\":\"30\",\"army_group_name\":\"青龙\",\"roleName\":\"小明\",\"roleId\":\"10001\"}";

    private String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException when nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    private void recharge() throws Exception {
        BaseKot.platformSDK.recharge(RECHARGE);
        settle();
    }

    private void loginToTheGame() throws Exception {
        launch();
        BaseKot.platformSDK.login(false);
        settle();
    }

    @Test
    public void loginSavesTheMiAccountAndUploadsIt() throws Exception {
        loginToTheGame();
        SharedPreferences login = app.getSharedPreferences("login", 0);
        String openid = login.getString("openid", "");
        assertFalse(openid.isEmpty());
        assertFalse(login.getString("token", "").isEmpty());
        List<String> stats = stats();
        // The first entry is the activation from launch, the second the login.
        assertEquals(2, stats.size());
        assertTrue(stats.get(1).endsWith("&link=" + openid));
    }

    @Test
    public void rechargeHandsTheCpOrderToMiPayAndStaysUnpaid() throws Exception {
        loginToTheGame();
        recharge();
        // Strips the log prefix and parses the rest as the order JSON to learn the generated
        // cpOrderId.
        String order = new JSONObject(lastLog("PlatformSDK").replace("获取cp订单结果result = ", "")).getString("cpOrderId");
        String pay = lastLog("MiCommplatform");
        assertTrue(pay, pay.startsWith("miUniPay cpOrderId=" + order + " cpUserInfo=7-xiaomi amount=6 extra="));
        for (String extra : new String[] {"balance=100", "vip=2", "lv=30", "partyName=青龙", "roleName=小明",
                "roleId=10001", "serverName=7"}) {
            assertTrue(pay, pay.contains(extra));
        }
        // The stub answers -18003 unless paid is set, and an unpaid result shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidRechargeShowsTheSuccessToast() throws Exception {
        loginToTheGame();
        // getInstance() stays null until Init runs, so this has to follow loginToTheGame(). Once
        // the private paid flag is set, miUniPay answers 0.
        Field paid = MiCommplatform.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(MiCommplatform.getInstance(), true);
        recharge();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCpOrderShowsTheError() throws Exception {
        launch();
        recharge(); // no openid before login: the pay server refuses
        assertEquals("获取cp订单失败", ShadowToast.getTextOfLatestToast());
        // With an openid, the second failure comes only from the stopped server.
        BaseKot.platformSDK.login(false);
        server.stop(0);
        recharge();
        // Two toasts show that an unreachable server also reports the failure.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
