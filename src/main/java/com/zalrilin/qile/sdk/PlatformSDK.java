/*
 * Connects the game to the MiCommplatform SDK for init, login and payment, and reports results
 * through one Handler. init must follow application start because it reads the static app id and
 * key. Login stores the account uid and session, then saves them through message 0. recharge first
 * obtains an order id from payLink on a pooled thread; message 10 then opens the SDK payment with
 * that id, and success arrives as message 5. Failures of the order request end as message 11 and a
 * toast.
 */
package com.zalrilin.qile.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.zalrilin.qile.activity.BaseKot;
import com.zalrilin.qile.dialog.LoadingDialog;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.sdk.imp.AbsPlatformSDK;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.MakeText;
import com.zalrilin.qile.util.ThreadPoolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米渠道
 */
public class PlatformSDK extends AbsPlatformSDK {

    private static String TAG = "PlatformSDK";
    public static final String payLink = "http://pay.center.example:8090/service/pay/xiaomi";
    public static MiAppInfo appInfo;

    @Override
    public void init() {
        super.init();

        appInfo = new MiAppInfo();
        appInfo.setAppId(PlatformApplication.app_id);
        appInfo.setAppKey(PlatformApplication.app_key);
        appInfo.setOrientation(ScreenOrientation.horizontal);
        // Uses BaseKot.baseKot as the activity, so that field must be set before init runs.
        MiCommplatform.Init(BaseKot.baseKot, appInfo);
    }

    @Override
    public void login(boolean loginType) {
        super.login(loginType);

        MiCommplatform.getInstance().miLogin(BaseKot.baseKot, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only code 0 fills the login fields and saves them. The other listed codes and
                // any unknown code send messages 1 to 4, which handleMessage ignores through its
                // default branch.
                switch (code) {
                    case 0:
                        LogUtil.i(TAG, "登录成功");
                        sdkOpenid = accountInfo.getUid() + "";
                        sdkToken = accountInfo.getSessionId();
                        sdkTimeStamp = "";
                        // Saving goes through the handler, so saveLoginInfo runs on the handler's
                        // looper thread rather than the callback's.
                        handler.sendEmptyMessage(0);
                        break;
                    case -102:
                        handler.sendEmptyMessage(1);
                        break;
                    case -12:
                        handler.sendEmptyMessage(2);
                        break;
                    case -18006:
                        handler.sendEmptyMessage(3);
                        break;
                    default:
                        handler.sendEmptyMessage(4);
                        break;
                }
            }

        });
    }

    @Override
    public void recharge(String recharge_number) {
        super.recharge(recharge_number);

        // The dialog is stopped on the pooled thread once the POST returns, before the result is
        // checked.
        LoadingDialog.showLoadingDialog(BaseKot.baseKot);
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request body: serverid, channel and amount from inherited fields, plus
                    // openid from sdkOpenid, which login sets.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("serverid", m_serverId);
                    jsonObject.put("channel", m_channel);
                    jsonObject.put("amount", m_storePrice);
                    jsonObject.put("openid", sdkOpenid);

                    String result = new HttpManager(BaseKot.baseKot).httpPost(payLink, jsonObject.toString(), "json");
                    LogUtil.i(TAG, "获取cp订单结果result = " + result);
                    LoadingDialog.stopLoadingDialog();

                    if (IsEmtry.isEmtry(result)) {
                        handler.sendEmptyMessage(11);
                    } else {
                        JSONObject object = new JSONObject(result);

                        // getInt and getString throw JSONException when ret or cpOrderId is
                        // missing, and the catch turns that into message 11 as well.
                        int ret = object.getInt("ret");
                        m_order = object.getString("cpOrderId");

                        // A nonzero ret or an empty order id counts as failure; only ret 0 with an
                        // order id moves on to payment.
                        if (ret != 0 || IsEmtry.isEmtry(m_order)) {
                            handler.sendEmptyMessage(11);
                        } else {
                            handler.sendEmptyMessage(10);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(11);
                }
            }
        });

    }

    /**
     * Created with no Looper, so it is bound to the looper of the thread that constructs this
     * object; login saving, payment and toasts run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    saveLoginInfo(sdkOpenid, sdkToken, sdkTimeStamp);
                    break;
                case 5:
                    paySuccess();
                    break;

                case 10: {
                    // cpUserInfo joins server and channel with a dash; for example, server 12 and
                    // channel 3 give 12-3.
                    m_extra = m_serverId + "-" + m_channel;

                    MiBuyInfo miBuyInfo = new MiBuyInfo();
                    miBuyInfo.setCpOrderId(m_order);
                    miBuyInfo.setCpUserInfo(m_extra);
                    // The store price must be a decimal integer string such as 6, or parseInt
                    // throws NumberFormatException here.
                    miBuyInfo.setAmount(Integer.parseInt(m_storePrice));
                    Bundle mBundle = new Bundle();
                    mBundle.putString("balance", m_own_gem);
                    mBundle.putString("vip", m_roleVip);
                    mBundle.putString("lv", m_roleLevel);
                    mBundle.putString("partyName", m_army_group_name);
                    mBundle.putString("roleName", m_roleName);
                    mBundle.putString("roleId", m_roleId);
                    // serverName carries the server id, not a separate name.
                    mBundle.putString("serverName", m_serverId);
                    miBuyInfo.setExtraInfo(mBundle);
                    MiCommplatform.getInstance().miUniPay(BaseKot.baseKot, miBuyInfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            // Only code 0 leads to paySuccess, via message 5. Other codes become
                            // messages 6 to 9, which fall into the default branch and do nothing.
                            switch (code) {
                                case 0:
                                    handler.sendEmptyMessage(5);
                                    break;
                                case -18004:
                                    handler.sendEmptyMessage(6);
                                    break;
                                case -18003:
                                    handler.sendEmptyMessage(7);
                                    break;
                                case -18006:
                                    handler.sendEmptyMessage(8);
                                    break;
                                default:
                                    handler.sendEmptyMessage(9);
                                    break;
                            }
                        }
                    });
                }
                break;
                case 11:
                    MakeText.toast(BaseKot.baseKot, "获取cp订单失败");
                    break;
                default:
                    break;
            }
        }
    };
}
