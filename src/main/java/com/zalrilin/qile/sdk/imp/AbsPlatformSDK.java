package com.zalrilin.qile.sdk.imp;

import android.content.Context;

import com.zalrilin.qile.activity.BaseKot;
import com.zalrilin.qile.bean.SDKTxtBean;
import com.zalrilin.qile.model.UploadUserData;
import com.zalrilin.qile.util.MakeText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各渠道共用部分
 */
public abstract class AbsPlatformSDK {

    protected String sdkOpenid;
    protected String sdkToken;
    protected String sdkTimeStamp;
    protected String m_serverId;
    protected String m_channel;
    protected String m_storePrice;
    protected String m_order;
    protected String m_extra;
    protected String m_own_gem;
    protected String m_roleVip;
    protected String m_roleLevel;
    protected String m_army_group_name;
    protected String m_roleName;
    protected String m_roleId;

    public void init() {
    }

    public void login(boolean loginType) {
    }

    /**
     * 游戏传来的充值信息（JSON）
     */
    public void recharge(String recharge_number) {
        try {
            JSONObject info = new JSONObject(recharge_number);
            m_serverId = info.optString("serverId");
            m_storePrice = info.optString("storePrice");
            m_own_gem = info.optString("own_gem");
            m_roleVip = info.optString("roleVip");
            m_roleLevel = info.optString("roleLevel");
            m_army_group_name = info.optString("army_group_name");
            m_roleName = info.optString("roleName");
            m_roleId = info.optString("roleId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_channel = SDKTxtBean.getInstance().getChannel();
    }

    public void saveLoginInfo(String openid, String token, String timestamp) {
        BaseKot.baseKot.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("openid", openid)
                .putString("token", token)
                .putString("timestamp", timestamp)
                .commit();
        UploadUserData.getInstance(BaseKot.baseKot).loginSuccess(openid);
    }

    public void paySuccess() {
        MakeText.toast(BaseKot.baseKot, "支付成功");
        UploadUserData.getInstance(BaseKot.baseKot).paySuccess();
    }
}
