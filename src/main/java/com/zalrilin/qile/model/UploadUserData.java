/*
 * Sends install-activation and login events as HTTP GETs from a background pool, tagging each with
 * device identifiers and the channel. getInstance must run first: it stores the context and, on
 * first creation only, init copies IMEI, device id, MAC and channel into static fields that both
 * upload methods format into the query. firstEnter checks a SharedPreferences flag, so activation
 * is reported until one request has completed, after which the flag blocks further reports.
 * loginSuccess reports each non-empty openId.
 */
package com.zalrilin.qile.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrilin.qile.bean.DeviceBean;
import com.zalrilin.qile.bean.SDKTxtBean;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.ThreadPoolUtil;

/**
 * 上传用户数据
 */
public class UploadUserData {

    private static UploadUserData uploadUserData;
    public static Context mContext;

    private static String imei; //手机唯一标识
    private static String device_id; //设备id
    private static String mac; //mac地址
    private static String channel;

    private UploadUserData() {
    }

    /**
     * Replaces mContext on every call, even when the instance already exists. The double-checked
     * block runs init once, so identifiers are read with the context of the first call.
     */
    public static UploadUserData getInstance(Context context) {
        mContext = context;
        if (uploadUserData == null) {
            synchronized (UploadUserData.class) {
                if (uploadUserData == null) {
                    uploadUserData = new UploadUserData();
                    init();
                }
            }
        }
        return uploadUserData;
    }

    /**
     * Public and static, so calling it again re-reads the identifiers into the shared fields using
     * the current mContext.
     */
    public static void init() {
        DeviceBean deviceBean = new DeviceBean(mContext);
        imei = deviceBean.getImei();
        device_id = deviceBean.getDevice_id();
        mac = deviceBean.getMac();
        channel = SDKTxtBean.getInstance().getChannel();
    }

    /**
     * 进入游戏
     */
    public void firstEnter() {
        if (!getFirstEnterPreferences())
            uploadFirstEnter();
    }

    /**
     * 打开游戏
     */
    public void openGame() {
    }

    /**
     * 用户登录成功后
     */
    public void loginSuccess(String openId) {
        // When IsEmtry reports openId as empty, nothing is uploaded.
        if (!IsEmtry.isEmtry(openId)) {
            uploadLoginSuccess(openId);
        }
    }

    /**
     * 进入服务器
     */
    public void enterServer() {

    }

    /**
     * 打开支付页面
     */
    public void openPay() {

    }

    /**
     * 支付成功返回
     */
    public void paySuccess() {
    }

    public void extra() {

    }

    /**
     * 激活上传第一次进入游戏
     */
    public void uploadFirstEnter() {
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // Activation sends an empty link parameter; the login upload uses the same query
                // with the openid in that slot.
                String url = String.format("http://stats.center.example/qile/server/userDev.php?" +
                                "key=YOUR_API_KEY&channel_key=%s&imei=%s&devid=%s&mac=%s&link=%s",
                        channel, imei, device_id, mac, "");
                String result = new HttpManager(mContext).httpGET(url);
                LogUtil.i("UploadUserData", "上传激活结果 : " + result);
                // Runs after the GET returns, whatever result holds, so later firstEnter calls
                // skip the upload.
                setFirstEnterPreferences();
            }
        });
    }

    /**
     * 上传登录成功
     */
    public void uploadLoginSuccess(final String openid) {
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("http://stats.center.example/qile/server/userDev.php?" +
                        "key=YOUR_API_KEY&channel_key=%s&imei=%s&devid=%s&mac=%s&link=%s",
                        channel, imei, device_id, mac, openid);
                String result = new HttpManager(mContext).httpGET(url);
                LogUtil.i("UploadUserData", "上传登录结果 : " + result);
            }
        });
    }

    public void setFirstEnterPreferences() {
        SharedPreferences sf = mContext.getSharedPreferences("firstEnter", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sf.edit();
        edit.putBoolean("firstEnter", true);
        edit.commit();
    }

    public boolean getFirstEnterPreferences() {
        SharedPreferences sf = mContext.getSharedPreferences("firstEnter", Context.MODE_APPEND);
        return sf.getBoolean("firstEnter", false);
    }
}
