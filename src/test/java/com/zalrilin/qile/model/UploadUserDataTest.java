/*
 * Checks the queries the app sends for stats. Launch followed by opening KingOfTower yields
 * exactly one activation query with fixed key, channel and device id. loginSuccess adds a query
 * only for a non-empty openid.
 */
package com.zalrilin.qile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrilin.qile.Device;
import com.zalrilin.qile.activity.KingOfTower;

import org.junit.Test;

import java.util.List;

public class UploadUserDataTest extends Device {

    @Test
    public void activationIsUploadedOncePerInstall() throws Exception {
        launch();
        settle();
        // Opening the game screen after launch must not add a second activation, so the count
        // stays at one.
        open(new Intent(app, KingOfTower.class));
        settle();
        List<String> stats = stats();
        assertEquals(1, stats.size());
        // imei may be empty ([^&]*) but mac must not be ([^&]+), and link stays empty for
        // activation.
        assertTrue(stats.get(0), stats.get(0).matches(
                "key=YOUR_API_KEY&channel_key=xiaomi&imei=[^&]*&devid=9774d56d682e549c&mac=[^&]+&link="));
    }

    @Test
    public void loginIsUploadedOnlyWithAnOpenid() throws Exception {
        // The empty openid is ignored, so only the "42" call is logged.
        UploadUserData.getInstance(app).loginSuccess("");
        UploadUserData.getInstance(app).loginSuccess("42");
        settle();
        List<String> stats = stats();
        assertEquals(1, stats.size());
        assertTrue(stats.get(0).endsWith("&link=42"));
    }
}
