/*
 * Stand-in for the Xiaomi game SDK's MiCommplatform (sign-in and billing are not rebuilt).
 * Sign-in answers 0 with a local account once Init has run; pay always answers unpaid.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static MiCommplatform instance;
    private final long uid = Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
    private boolean paid;

    public static void Init(Activity activity, MiAppInfo appInfo) {
        instance = new MiCommplatform();
        Log.i(TAG, "Init appId=" + appInfo.appId);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay cpOrderId=" + buyInfo.cpOrderId + " cpUserInfo=" + buyInfo.cpUserInfo
                + " amount=" + buyInfo.amount + " extra=" + buyInfo.extraInfo);
        listener.finishPayProcess(paid ? 0 : -18003);
    }
}
